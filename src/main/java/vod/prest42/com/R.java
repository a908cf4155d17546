package vod.prest42.com;

public final class R {
    private R() {}

    public static final class color {
        public static int background_gradient_end = 0x7f06001f;
        public static int background_gradient_start = 0x7f060020;
        public static int color0 = 0x7f060042;
        public static int color1 = 0x7f060043;
        public static int color2 = 0x7f060044;
        public static int color3 = 0x7f060045;
        public static int default_background = 0x7f060051;
        public static int fastlane_background = 0x7f06005f;
        public static int ic_launcher_background = 0x7f060064;
        public static int search_opaque = 0x7f0600c4;
        public static int selected_background = 0x7f0600c9;

        private color() {}
    }

    public static final class drawable {
        public static int app_icon_your_company = 0x7f08004f;
        public static int bandeannonce = 0x7f080050;
        public static int btn_avance_selector = 0x7f080051;
        public static int btn_nofavorit_selector = 0x7f080056;
        public static int btn_pause_selector = 0x7f080057;
        public static int btn_play_selector = 0x7f080058;
        public static int btn_recul_selector = 0x7f08005d;
        public static int btn_replay_selector = 0x7f08005e;
        public static int btn_suivant_selector = 0x7f08005f;
        public static int btn_yesfavorit_selector = 0x7f080060;
        public static int bvote = 0x7f080061;
        public static int clicked = 0x7f08009a;
        public static int couleur0 = 0x7f0800ae;
        public static int couleur1 = 0x7f0800af;
        public static int couleur2 = 0x7f0800b0;
        public static int couleur_tr = 0x7f0800b1;
        public static int default_background = 0x7f0800b2;
        public static int ic_avance_focused = 0x7f080108;
        public static int ic_avance_normal = 0x7f080109;
        public static int ic_avance_pressed = 0x7f08010a;
        public static int ic_nofavorit_focused = 0x7f0801bd;
        public static int ic_nofavorit_normal = 0x7f0801be;
        public static int ic_nofavorit_pressed = 0x7f0801bf;
        public static int ic_pause_focused = 0x7f0801c0;
        public static int ic_pause_normal = 0x7f0801c1;
        public static int ic_pause_pressed = 0x7f0801c2;
        public static int ic_play_focused = 0x7f0801c3;
        public static int ic_play_normal = 0x7f0801c4;
        public static int ic_play_pressed = 0x7f0801c5;
        public static int ic_recul_focused = 0x7f0801c6;
        public static int ic_recul_normal = 0x7f0801c7;
        public static int ic_recul_pressed = 0x7f0801c8;
        public static int ic_replay_focused = 0x7f0801c9;
        public static int ic_replay_normal = 0x7f0801ca;
        public static int ic_replay_pressed = 0x7f0801cb;
        public static int ic_suivant_focused = 0x7f0801cc;
        public static int ic_suivant_normal = 0x7f0801cd;
        public static int ic_suivant_pressed = 0x7f0801ce;
        public static int ic_yesfavorit_focused = 0x7f0801d8;
        public static int ic_yesfavorit_normal = 0x7f0801d9;
        public static int ic_yesfavorit_pressed = 0x7f0801da;
        public static int manage_account = 0x7f08020d;
        public static int movie = 0x7f08020e;
        public static int notfavorit = 0x7f08022d;
        public static int play = 0x7f08023b;
        public static int replay = 0x7f080265;
        public static int scrubber = 0x7f080266;
        public static int search = 0x7f080267;
        public static int selected = 0x7f080268;
        public static int signaler = 0x7f080269;
        public static int sous_menu_background = 0x7f08026a;
        public static int tvseries = 0x7f08026e;
        public static int yesfavorit = 0x7f08026f;

        private drawable() {}
    }

    public static final class id {
        public static int AfficheMaj = 0x7f0b0001;
        public static int PlayerTitre = 0x7f0b0009;
        public static int bottom_icons = 0x7f0b0064;
        public static int bottom_icons2 = 0x7f0b0065;
        public static int btnLogin = 0x7f0b0070;
        public static int btnRegister = 0x7f0b0071;
        public static int btn_menu_addcompte = 0x7f0b0072;
        public static int btn_menu_moncompte = 0x7f0b0073;
        public static int btn_menu_search = 0x7f0b0074;
        public static int button1 = 0x7f0b0076;
        public static int button2 = 0x7f0b0077;
        public static int cast_container = 0x7f0b0089;
        public static int cast_explanation_text = 0x7f0b008a;
        public static int centered_message = 0x7f0b0093;
        public static int container = 0x7f0b009b;
        public static int details_fragment = 0x7f0b00b4;
        public static int editEmail = 0x7f0b00c2;
        public static int editPassword = 0x7f0b00c3;
        public static int editUserNom = 0x7f0b00c4;
        public static int editUsername = 0x7f0b00c5;
        public static int exo_avance = 0x7f0b00d0;
        public static int exo_debut = 0x7f0b00da;
        public static int exo_duration = 0x7f0b00db;
        public static int exo_favorit = 0x7f0b00df;
        public static int exo_play = 0x7f0b00ed;
        public static int exo_position = 0x7f0b00f0;
        public static int exo_progress = 0x7f0b00f2;
        public static int exo_recul = 0x7f0b00f4;
        public static int exo_suivant = 0x7f0b00ff;
        public static int imageView = 0x7f0b0139;
        public static int layout_search_menu = 0x7f0b0144;
        public static int ligne1 = 0x7f0b0167;
        public static int ligne2 = 0x7f0b0168;
        public static int ligne3 = 0x7f0b0169;
        public static int loader = 0x7f0b0171;
        public static int main_browse_fragment = 0x7f0b0176;
        public static int media_route_button = 0x7f0b0185;
        public static int moncompte_fragment_container = 0x7f0b0188;
        public static int notification_icon = 0x7f0b01cd;
        public static int notification_message = 0x7f0b01d0;
        public static int notification_titre = 0x7f0b01d1;
        public static int openfilm = 0x7f0b01d6;
        public static int player_view = 0x7f0b01e0;
        public static int progress = 0x7f0b01e3;
        public static int progressBar = 0x7f0b01e4;
        public static int progressBar2 = 0x7f0b01e5;
        public static int progressBarMaj = 0x7f0b01e6;
        public static int root_layout = 0x7f0b01ee;
        public static int saga_fragment = 0x7f0b01f2;
        public static int search_fragment = 0x7f0b01fd;
        public static int serie_header_favoris_button = 0x7f0b020b;
        public static int serie_header_image = 0x7f0b020c;
        public static int series_fragment = 0x7f0b020d;
        public static int suggere_fragment = 0x7f0b0222;
        public static int suggere_fragmentB = 0x7f0b0223;
        public static int tag_default_color = 0x7f0b022b;
        public static int tag_selected_color = 0x7f0b0230;
        public static int themoviedb_fragment = 0x7f0b023d;
        public static int titre = 0x7f0b0247;
        public static int viewer = 0x7f0b025b;
        public static int webview_fallback = 0x7f0b025e;

        private id() {}
    }

    public static final class layout {
        public static int activity_cast = 0x7f0e001c;
        public static int activity_choix_fond = 0x7f0e001d;
        public static int activity_connexion = 0x7f0e001e;
        public static int activity_details = 0x7f0e001f;
        public static int activity_inscription = 0x7f0e0020;
        public static int activity_maj = 0x7f0e0021;
        public static int activity_message = 0x7f0e0022;
        public static int activity_mobile = 0x7f0e0023;
        public static int activity_moncompte = 0x7f0e0024;
        public static int activity_tv = 0x7f0e0025;
        public static int custom_serie_header = 0x7f0e002d;
        public static int exoplayer = 0x7f0e0038;
        public static int exoplayer_commande = 0x7f0e0039;
        public static int inactive_internet = 0x7f0e003c;
        public static int notification = 0x7f0e0087;
        public static int notification_film = 0x7f0e008a;
        public static int saga_activity = 0x7f0e0098;
        public static int search = 0x7f0e0099;
        public static int serie_activity = 0x7f0e009d;
        public static int seriessearch = 0x7f0e009e;
        public static int suggere = 0x7f0e009f;
        public static int themoviedb_activity = 0x7f0e00a1;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_foreground = 0x7f0f0001;
        public static int ic_launcher_round = 0x7f0f0002;
        public static int tvseries = 0x7f0f0003;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f12001c;
        public static int browse_title = 0x7f12001d;
        public static int dismiss_error = 0x7f120064;
        public static int error_fragment = 0x7f120065;
        public static int error_fragment_message = 0x7f120066;
        public static int gcm_defaultSenderId = 0x7f12009c;
        public static int google_api_key = 0x7f12009d;
        public static int google_app_id = 0x7f12009e;
        public static int google_crash_reporting_api_key = 0x7f12009f;
        public static int google_storage_bucket = 0x7f1200a0;
        public static int movie = 0x7f1200c9;
        public static int project_id = 0x7f1200ed;
        public static int related_movies = 0x7f1200ee;
        public static int urlapi = 0x7f1200f1;
        public static int urlsiteweb = 0x7f1200f2;

        private string() {}
    }

    public static final class style {
        public static int Theme_SearchDetails = 0x7f130169;
        public static int Theme_TvVOD = 0x7f13016a;
        public static int TransparentSpinner = 0x7f130176;
        public static int TransparentSpinner2 = 0x7f130177;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f160000;

        private xml() {}
    }
}
