#!/usr/bin/env python3
# Stand-in for every server the app talks to, in one process (Python standard library only):
# the VOD API (urlapi = https://vod.example/api/) and the login at vod.example, the portal at
# vod-portal.example (site pages, manage-user), the update server updates.example, the video proxy
# cloud.videoproxy.example (HTTPS on 443, plain HTTP on 8100) and the video pages that
# series/DecodeUrl reads (uqload.cx, dood.watch, www.youtube.com). Data: data.json beside this file;
# state lives in memory. Test control under https://vod.example/_test/ (see the table at the end).
# Usage: server.py CERT.pem KEY.pem   (binds 127.0.0.1:443 with TLS and 127.0.0.1:8100 plain)
import copy, html, io, json, math, os, re, secrets, ssl, struct, sys, threading, time, unicodedata, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, quote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
API, PORTAL, UPD, PROXY = "vod.example", "vod-portal.example", "updates.example", "cloud.videoproxy.example"
PROXY_URL = "https://" + PROXY
LOCK = threading.Lock()
T0 = time.time()
DATA, S, EPISODES = {}, {}, []


def reset():
    global DATA, EPISODES
    with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
        DATA = json.load(f)
    EPISODES = [(s, sa, e) for s in DATA["series"] for sa in s["saisons"] for e in sa["episodes"]]
    S.clear()
    S.update(users=[new_user(u) for u in copy.deepcopy(DATA["users"])], update=dict(DATA["update"]),
             requests=[], streams=[], tokens={}, slow={})


def new_user(u):
    for k, v in {"favoris": {}, "positions": {}, "serie_tact": {}, "votes": [], "reports": [], "queue": [],
                 "suggestions": [], "fcm_tokens": [], "parental": "0000", "idFond": "0", "newsletter": False}.items():
        u.setdefault(k, v)
    for t in ("VOD", "SERIE", "CHAINE"):
        u["favoris"].setdefault(t, [])
    return u


# ---- generated media -------------------------------------------------------------------------
def make_png(w=32, h=32, rgb=(40, 60, 90)):
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    raw = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def make_wav(seconds=20, rate=8000):
    # RIFF/WAVE, PCM 16 bit mono 8 kHz, a quiet 440 Hz tone: media3's WavExtractor plays it
    n = seconds * rate
    pcm = struct.pack("<%dh" % n, *(int(3000 * math.sin(2 * math.pi * 440 * i / rate)) for i in range(n)))
    return (b"RIFF" + struct.pack("<I", 36 + len(pcm)) + b"WAVEfmt "
            + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate * 2, 2, 16) + b"data" + struct.pack("<I", len(pcm)) + pcm)


# HLS packed audio segment: ID3 PRIV timestamp + silent MPEG-1 Layer III frames (32 kbit/s, 32 kHz, mono:
# 144 bytes, 1152 samples each; zero side info = silence). media3-exoplayer-hls reads it with Mp3Extractor.
MP3_FRAME = b"\xff\xfb\x18\xc0" + bytes(140)
SEG_FRAMES = 56
SEG = SEG_FRAMES * 1152 / 32000  # 2.016 s


def make_segment(n):
    owner = b"com.apple.streaming.transportStreamTimestamp\0"
    frame = b"PRIV" + struct.pack(">I", len(owner) + 8) + b"\0\0" + owner + struct.pack(">Q", round(n * SEG * 90000) % 2 ** 33)
    return b"ID3\x04\0\0" + struct.pack(">I", len(frame)) + frame + MP3_FRAME * SEG_FRAMES


def make_playlist(kco):
    # live media playlist: four segments from "now" on, the sequence advancing with the clock
    first = int((time.time() - T0) / SEG)
    q = "?KCO=" + quote(kco) if kco else ""
    segs = "".join("#EXTINF:%.3f,\n%s/live/seg/%d.mp3%s\n" % (SEG, PROXY_URL, i, q) for i in range(first, first + 4))
    return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:%d\n%s" % (first, segs)


def make_apk():
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        z.writestr("AndroidManifest.xml", "stand-in APK of vod.prest42.com version %d" % S["update"]["version"])
    return buf.getvalue()


PNG, WAV = make_png(), make_wav()


# ---- helpers ---------------------------------------------------------------------------------
def J(obj, code=200): return code, "application/json; charset=utf-8", json.dumps(obj, ensure_ascii=False).encode()
def T(text, ctype="text/plain; charset=utf-8", code=200): return code, ctype, text.encode()
def page(title, body): return T("<!DOCTYPE html><html><head><meta charset='utf-8'><title>%s</title></head><body><h1>%s</h1>%s"
                                "<p><a href='/'>Accueil</a></p></body></html>" % (esc(title), esc(title), body), "text/html; charset=utf-8")
esc = html.escape
norm = lambda s: "".join(c for c in unicodedata.normalize("NFD", s) if not unicodedata.combining(c)).lower()
find = lambda items, i: next((x for x in items if str(x["id"]) == str(i).strip()), None)
film = lambda i: find(DATA["films"], i)
serie = lambda i: find(DATA["series"], i)
chaine = lambda i: find(DATA["channels"], i)
fav = lambda u, t, i: u is not None and int(i) in u["favoris"][t]


def episode(i):
    return next(((s, sa, e) for s, sa, e in EPISODES if str(e["id"]) == str(i).strip()), None)


def next_episode(i):
    for k, (s, sa, e) in enumerate(EPISODES):
        if str(e["id"]) == str(i).strip():
            return EPISODES[k + 1] if k + 1 < len(EPISODES) and EPISODES[k + 1][0] is s else None


def serie_tact(u, s):
    t = u["serie_tact"].get(str(s["id"]))
    return json.dumps(t, ensure_ascii=False) if t else "0"


def stream(r, kind, ident, body=None, ctype="audio/wav"):
    S["streams"].append({"kind": kind, "id": ident, "host": r.host, "url": r.url, "referer": r.headers.get("Referer"),
                         "kco": r.q.get("KCO"), "authorization": r.headers.get("Authorization"),
                         "cookie": r.headers.get("Cookie"), "user": r.user["pseudo"] if r.user else None})
    if r.user and r.user.get("abonnement") == "expiré":  # the proxy refuses the streams of an expired account
        return T("abonnement expiré", code=403)
    r.debit = r.user and r.user.get("debit")  # an account on a slow line: bytes a second
    return 200, ctype, WAV if body is None else body


# ---- VOD API (urlapi) ------------------------------------------------------------------------
def listevods(r):
    u = r.user
    return J({"liste": [{"id": f["id"], "title": f["title"], "description": f["description"], "production": f["production"],
                         "poster_url": f["poster"], "ref": f["ref"], "tmdb_id": f["tmdb_id"],
                         "collection_id": f.get("collection"), "url_1fichier_ba": f.get("trailer", ""), "url_video": f["video"],
                         "is_favorit": "1" if fav(u, "VOD", f["id"]) else "0", "tact": u["positions"].get(str(f["id"]), 0)}
                        for f in DATA["films"]]})


def listecaths(r):
    out = []
    for c in DATA["categories"]:
        liste = c["liste"]
        if c["id"] == 1000000:  # "Reprendre": the films this user has a saved position for
            ids = [f["id"] for f in DATA["films"] if r.user["positions"].get(str(f["id"]), 0) > 0]
            liste = {str(k + 1): {"id": i, "isCollection": 0} for k, i in enumerate(ids)}
        out.append({"id": c["id"], "titre": c["titre"], "liste": liste})
    return J({"liste": out})


def vod(r):
    f, u = film(r.q.get("id", "")), r.user
    if not f:
        return J({"success": False, "url": ""})
    isf = fav(u, "VOD", f["id"])
    return J({"success": True, "id": f["id"], "ref": f["ref"], "titreAffiche": f["title"], "url": f["video"],
              "isFavorit": isf, "isFavoritInt": int(isf), "tActe": str(u["positions"].get(str(f["id"]), 0))})


def vodba(r):
    f = film(r.q.get("id", ""))
    if not f or not f.get("trailer"):
        return J({"success": False, "url": ""})
    return J({"success": True, "id": f["id"], "ref": f["ref"], "titreAffiche": f["title"] + " - bande annonce",
              "url": f["trailer"], "isFavorit": fav(r.user, "VOD", f["id"])})


def episode_src(r):
    x = episode(r.q.get("id", ""))
    if not x:
        return J({"success": False, "url": ""})
    s, sa, e = x
    return J({"success": True, "id": e["id"], "ref": s["ref"], "titreAffiche": "%s - %s - %s" % (s["title"], sa["name"], e["name"]),
              "url": "%s/stream/episode/%d.wav" % (PROXY_URL, e["id"]), "isFavorit": fav(r.user, "SERIE", s["id"])})


def chaine_src(r):
    c = chaine(r.q.get("id", ""))
    return J({"success": True, "id": c["id"], "titreAffiche": c["titre"], "url": c["video"], "isFavorit": False}
             if c else {"success": False, "url": ""})


def chargeepisode(r):
    n = next_episode(r.q.get("id", ""))
    return J({"retour": "EPISODE SUIVANT TROUVE", "episode": {"id": n[2]["id"]}}
             if n else {"retour": "SERIE TERMINE"})


def prechargeepisode(r):
    n = next_episode(r.q.get("id", ""))
    return J({"retour": "EPISODE SUIVANT TROUVE", "episode": {"idepisode": n[2]["id"], "idserie": n[0]["id"], "episodetitre": n[2]["name"],
                                                              "idsaison": n[1]["id"], "saisontitre": n[1]["name"]}}
             if n else {"retour": "SERIE TERMINE"})


def listeseries(r):
    u = r.user
    return J({"liste": [{"id": s["id"], "title": s["title"], "poster_url": s["poster"], "description": s["description"], "ref": s["ref"],
                         "is_favorit": "1" if fav(u, "SERIE", s["id"]) else "0", "tact": serie_tact(u, s)}
                        for s in DATA["series"] if r.q.get("type") != "favorit" or fav(u, "SERIE", s["id"])]})


def serie_info(r):
    s = serie(r.q.get("id", ""))
    if not s:
        return J({"success": False})
    isf = fav(r.user, "SERIE", s["id"])
    return J({"success": True, "id": s["id"], "isFavoritInt": int(isf), "tact": serie_tact(r.user, s)})


def seriessaisons(r):
    s = serie(r.q.get("id", ""))
    return J([{"id": sa["id"], "name": sa["name"], "poster_url": sa["poster"]} for sa in (s["saisons"] if s else [])])


def seriesepisodes(r):
    sa = next((sa for s in DATA["series"] for sa in s["saisons"] if str(sa["id"]) == r.q.get("id", "").strip()), None)
    return J([{"id": e["id"], "name": e["name"]} for e in (sa["episodes"] if sa else [])])


def seriesvideos(r):
    x = episode(r.q.get("id", ""))
    return J(x[2]["sources"] if x else [])


def recupchaines(r):
    return J({"liste": [{"id": c["id"], "titre": c["titre"], "soustitre": c["soustitre"], "url_jaquette": c["poster"]} for c in DATA["channels"]]})


def recuplistcollectionvod(r):
    return J({"liste": [{"id": s["id"], "title": s["title"], "poster_url": s["poster"], "description": s["description"]} for s in DATA["sagas"]]})


def recupvodtv(r):
    # the TV channel's programme: each film in turn for the length of the generated video (20 s)
    t = time.time() - T0
    return J({"idvod": DATA["films"][int(t // 20) % len(DATA["films"])]["id"], "seek_time": int(t % 20 * 1000)})


def tmdb_poster(i): return "https://vod.example/img/tmdb-%d.png" % i


def recherchetmdb(r):
    txt, known = norm(r.q.get("txt", "")), {f["tmdb_id"]: f for f in DATA["films"]}
    return J({"liste": [{"tmdb_id": m["id"], "title": m["title"], "poster_url": tmdb_poster(m["id"]),
                         "url_video": known[m["id"]]["video"] if m["id"] in known else "https://uqload.cx/embed-tmdb%d.html" % m["id"]}
                        for m in DATA["tmdb"] if txt in norm(m["title"])]})


def acteurs(r):
    m, names = find(DATA["tmdb"], r.q.get("id", "")), {a["id"]: a["name"] for a in DATA["acteurs"]}
    return J({"liste": [{"id": a, "name": names[a], "character": role, "profile_url": "https://vod.example/img/acteur-%d.png" % a}
                        for a, role in (m["cast"] if m else [])]})


def tmdb(r):
    t, i = r.q.get("type"), int(r.q.get("id", "0"))
    keep = (lambda m: m.get("collection") == i) if t == "collection" else (lambda m: any(a == i for a, _ in m["cast"]))
    return J({"liste": [{"id": m["id"], "title": m["title"], "poster_url": tmdb_poster(m["id"])} for m in DATA["tmdb"] if keep(m)]})


def tact(r):
    u, b = r.user, r.body
    if b.get("type") == "SERIE":
        x = episode(b.get("id", ""))
        if not x:
            return J({"success": False})
        s, sa, e = x
        u["serie_tact"][str(s["id"])] = {"saison": sa["name"], "episode": e["name"], "idepisode": e["id"], "idsaison": sa["id"], "tact": int(b.get("tact", 0))}
    else:
        u["positions"][str(b.get("id"))] = int(b.get("tact", 0))
    return J({"success": True})


def favoris(r):
    t, i, on = r.body.get("type", "VOD").replace("VOD-BA", "VOD"), int(r.body.get("id")), r.body.get("method") == "add"
    lst = r.user["favoris"].setdefault(t, [])
    if on and i not in lst:
        lst.append(i)
    if not on and i in lst:
        lst.remove(i)
    return J({"success": True, "isFavorit": on})


def vote(r):
    ref, votes = r.body.get("ref"), r.user["votes"]
    if r.body.get("method") == "add" and ref not in votes:
        votes.append(ref)
    if r.body.get("method") == "supp" and ref in votes:
        votes.remove(ref)
    return J({"success": True})


def signalevod(r):
    r.user["reports"].append(r.body.get("id"))
    return J({"success": True})


def suggere(r):
    r.user["suggestions"].append(r.q.get("txt", ""))
    return J({"success": True})


def add_to_queue(r):
    r.user["queue"].append({"tmdb_id": r.body.get("tmdb_id"), "url_video": r.body.get("url_video")})
    return J({"success": True, "message": "Film ajouté à la file"})


def adduser(r):
    p, m = (r.body.get("newPseudo") or "").strip(), (r.body.get("newEmail") or "").strip()
    if not p or not m or any(u["pseudo"] == p or u["email"] == m for u in S["users"]):
        return J({"success": False, "message": "Pseudo ou email déjà utilisé"})
    S["users"].append(new_user({"pseudo": p, "email": m, "password": secrets.token_urlsafe(6), "key": "KCO-" + secrets.token_hex(6),
                                "nom": "", "prenom": "", "parrainage": "", "invited_by": r.user["pseudo"]}))
    return J({"success": True, "message": "Compte créé"})


def moncompte_data(r):
    u = r.user
    return J({"pseudo": u["pseudo"], "nom": u["nom"], "prenom": u["prenom"], "email": u["email"], "newsletter": u["newsletter"],
              "idFond": [u["idFond"]], "parainage": u["parrainage"]})


def moncompte_rec(r):
    u, b, ok = r.user, r.body, True
    for k, f in (("newlastname", "nom"), ("newfirstname", "prenom"), ("newadrsmail", "email"), ("idFond", "idFond")):
        if k in b:
            u[f] = str(b[k])
    if "newletters" in b:
        u["newsletter"] = str(b["newletters"]) == "1"
    if "newpassword1" in b:
        ok = b["newpassword1"] == b.get("newpassword2") and len(b["newpassword1"]) >= 6
        u["password"] = b["newpassword1"] if ok else u["password"]
    if "newcodeP1" in b:
        ok = b["newcodeP1"] == u["parental"] and b.get("newcodeP2") == b.get("newcodeP3")
        u["parental"] = b["newcodeP2"] if ok else u["parental"]
    return J({"success": ok, "message": "Enregistré" if ok else "Refusé"})


def verifmail(r):
    m = r.q.get("testMail", "").strip()
    bad = "Adresse invalide" if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[a-z]{2,}", m, re.I) else \
        "Adresse déjà utilisée" if any(u["email"].lower() == m.lower() for u in S["users"]) else None
    return J({"html": '<span style="color:%s">%s</span>' % ("red" if bad else "green", bad or "Adresse disponible")})


def generate_token(r):
    tok = secrets.token_hex(8)
    S["tokens"][tok] = {"type": r.body.get("type"), "id": r.body.get("id"), "user": r.user["pseudo"]}
    return J({"success": True, "url": "%s/stream/%s" % (PROXY_URL, tok)})


# ---- login, portal, update server ------------------------------------------------------------
def login(r):
    n, p = (r.body.get("username") or "").lower(), r.body.get("password")
    u = next((u for u in S["users"] if n in (u["pseudo"].lower(), u["email"].lower()) and u["password"] == p), None)
    return J({"success": True, "key": u["key"]} if u else {"success": False, "message": "Identifiants incorrects"})


def manage_user(r):
    u = next((u for u in S["users"] if u["key"] == r.body.get("iduser")), None)
    if not u:
        return J({"status": "error", "message": "utilisateur inconnu"})
    u["fcm_tokens"].append({"app_name": r.body.get("app_name"), "token": r.body.get("token")})
    return J({"status": "success"})


def fond(r):
    # background n: a colour computed from n (for KCO, the user's idFond); mini=1 is the spinner's thumbnail
    n = int(r.user["idFond"] if "KCO" in r.q and r.user else r.q.get("id") or 0)
    size = 16 if r.q.get("mini") == "1" else 64
    return 200, "image/png", make_png(size, size, ((70 * n + 40) % 256, (150 * n + 60) % 256, (110 * n + 90) % 256))


def button(label, js): return "<button onclick=\"%s\">%s</button> " % (esc(js), esc(label))
def player_js(obj): return "AndroidApp.player(JSON.stringify(%s))" % json.dumps(obj)


def portal_home(r):
    li = lambda href, t: "<li><a href='%s'>%s</a></li>" % (href, esc(t))
    return page("Bonjour " + r.user["pseudo"] if r.user else "Portail VOD",
                "<h2>Films</h2><ul>%s</ul><h2>Chaînes</h2><ul>%s</ul><h2>Séries</h2><ul>%s</ul><p><a href='https://www.example.org/'>Aide (site externe)</a></p>" % (
                    "".join(li("/film/?idvods=%d" % f["id"], f["title"]) for f in DATA["films"]),
                    "".join(li("/chaine/?idchaine=%d" % c["id"], c["titre"]) for c in DATA["channels"]),
                    "".join(li("/serie/?idserie=%d" % s["id"], s["title"]) for s in DATA["series"])))


def portal_film(r):
    f = film(r.q.get("idvods", ""))
    if not f:
        return page("Film introuvable", "")
    i, pos, isf = str(f["id"]), r.user["positions"].get(str(f["id"]), 0) if r.user else 0, fav(r.user, "VOD", f["id"])
    return page(f["title"], "<p>%s</p>" % esc(f["description"]) + button("Lire", player_js({"type": "VOD", "idvods": i, "time": 0}))
                + (button("Reprendre", player_js({"type": "VOD", "idvods": i, "time": pos})) if pos else "")
                + button("Retirer des favoris" if isf else "Ajouter aux favoris", "AndroidApp.favTog('%s','%s','VOD')" % (i, "supp" if isf else "add"))
                + button("Signaler", "AndroidApp.signal('%s')" % i))


def portal_chaine(r):
    c = chaine(r.q.get("idchaine", ""))
    return page(c["titre"], "<p>%s</p>" % esc(c["soustitre"]) + button("Regarder", player_js({"type": "CHAINE", "idchaine": str(c["id"])})))\
        if c else page("Chaîne introuvable", "")


def portal_serie(r):
    s = serie(r.q.get("idserie", ""))
    if not s:
        return page("Série introuvable", "")
    isf = fav(r.user, "SERIE", s["id"])
    eps = "".join("<li><a href='/episode/?idepisode=%d'>%s - %s</a></li>" % (e["id"], esc(sa["name"]), esc(e["name"])) for sa in s["saisons"] for e in sa["episodes"])
    return page(s["title"], "<p>%s</p><ul>%s</ul>" % (esc(s["description"]), eps)
                + button("Retirer des favoris" if isf else "Ajouter aux favoris", "AndroidApp.favTog('%d','%s','SERIE')" % (s["id"], "supp" if isf else "add")))


def portal_episode(r):
    x = episode(r.q.get("idepisode", ""))
    return page("%s - %s - %s" % (x[0]["title"], x[1]["name"], x[2]["name"]), "<p><a href='/serie/?idserie=%d'>La série</a></p>" % x[0]["id"]
                + button("Lire", player_js({"type": "SERIE", "idepisode": str(x[2]["id"])}))) if x else page("Épisode introuvable", "")


def recupversion(r): return J({"version": S["update"]})
def apk(r): return 200, "application/vnd.android.package-archive", make_apk()


# ---- video proxy and video pages -------------------------------------------------------------
def token_stream(r):
    t = S["tokens"].get(r.m[1])
    if not t:
        return T("unknown token", code=404)
    if t["type"] == "CHAINE":
        return stream(r, "token", r.m[1], make_playlist(r.q.get("KCO")).encode(), "application/vnd.apple.mpegurl")
    return stream(r, "token", r.m[1])


def proxy_voe(r):
    m = re.search(r"ep(\d+)", r.q.get("url", ""))
    if not m or not episode(m[1]):
        return J({"error": "vidéo introuvable"})
    tok = "voe" + secrets.token_hex(6)
    S["tokens"][tok] = {"type": "SERIE", "id": int(m[1]), "user": None}
    return J({"token": tok})


def video_page(kind, r, epid):
    if not episode(epid):
        return T("<html><body>Vidéo introuvable</body></html>", "text/html; charset=utf-8", 404)
    src = "%s/stream/episode/%s.mp4" % (PROXY_URL, epid)
    body = {"uqload": "<script>var player = new Clappr.Player({sources: [\"%s\"]});</script>" % src,
            "dood": "<script>jwplayer('v').setup({sources: [{file: \"%s?token=%s\"}]});</script>" % (src, kind),
            "youtube": "<video controls><source src=\"%s\" type=\"video/mp4\"></video>" % src}[kind]
    code, ctype, b = T("<!DOCTYPE html><html><head><meta charset='utf-8'></head><body>%s</body></html>" % body, "text/html; charset=utf-8")
    return code, ctype, b, [("Set-Cookie", "%s_session=ep%s; Path=/; HttpOnly" % (kind, epid))]


# ---- test control ----------------------------------------------------------------------------
def t_reset(r):
    reset()
    return J({"success": True})


def t_user(r):
    u = next((u for u in S["users"] if r.q.get("key") == u["key"] or r.q.get("pseudo") == u["pseudo"]), None)
    return J(u) if u else J({"error": "no such user"}, 404)


def t_slow(r):
    # the answers to that path wait that many seconds: a server slow to answer
    S["slow"][r.q.get("path", "")] = float(r.q.get("seconds", 0))
    return J({"success": True})


def t_update(r):
    for k, v in list(r.q.items()) + list(r.body.items()):
        if k in ("version", "minSdK"):
            S["update"][k] = int(v)
        if k == "urlapk":
            S["update"][k] = v
    return J({"version": S["update"]})


# (method, host, path pattern (trailing "/" dropped), handler, needs the user's key); method GET also serves HEAD
U, _ = True, False
A = r"/api/"
ROUTES = [
    ("GET", API, r"/api", lambda r: J({"status": "ok"}), _),
    ("GET", API, A + "listevods", listevods, U),
    ("GET", API, A + "listecaths", listecaths, U),
    ("GET", API, A + "recuplistcollectionvod", recuplistcollectionvod, U),
    ("GET", API, A + "recupchaines", recupchaines, U),
    ("GET", API, A + "vod", vod, U),
    ("GET", API, A + "vodba", vodba, U),
    ("GET", API, A + "episode", episode_src, U),
    ("GET", API, A + "chaine", chaine_src, U),
    ("GET", API, A + "chargeepisode", chargeepisode, U),
    ("GET", API, A + "prechargeepisode", prechargeepisode, _),
    ("GET", API, A + "listeseries", listeseries, U),
    ("GET", API, A + "serie", serie_info, U),
    ("GET", API, A + "seriessaisons", seriessaisons, U),
    ("GET", API, A + "seriesepisodes", seriesepisodes, U),
    ("GET", API, A + "seriesvideos", seriesvideos, _),
    ("GET", API, A + "recupvodtv", recupvodtv, U),
    ("GET", API, A + "recherchetmdb", recherchetmdb, U),
    ("GET", API, A + "acteurs", acteurs, U),
    ("GET", API, A + "tmdb", tmdb, U),
    ("GET", API, A + "suggere", suggere, U),
    ("GET", API, A + "moncompte-data", moncompte_data, U),
    ("GET", API, A + "verifmail", verifmail, _),
    ("GET", API, A + "(?:nbfond|fondnb)", lambda r: T(str(DATA["nbfond"])), _),
    ("GET", API, A + "fond", fond, _),
    ("GET", API, r"/img/[\w.-]+", lambda r: (200, "image/png", PNG), _),
    ("POST", API, A + "tact", tact, U),
    ("POST", API, A + "favoris", favoris, U),
    ("POST", API, A + "vote", vote, U),
    ("POST", API, A + "signalevod", signalevod, U),
    ("POST", API, A + "automate/add-to-queue", add_to_queue, U),
    ("POST", API, A + "adduser", adduser, U),
    ("POST", API, A + "moncompte-rec", moncompte_rec, U),
    ("POST", API, A + "generate-token", generate_token, U),
    ("POST", API, r"/wp-json/app-auth/v1/login", login, _),
    ("POST", PORTAL, r"/wp-json/cpm/v1/manage-user", manage_user, _),
    ("GET", PORTAL, r"/", portal_home, _),
    ("GET", PORTAL, r"/film", portal_film, _),
    ("GET", PORTAL, r"/chaine", portal_chaine, _),
    ("GET", PORTAL, r"/serie", portal_serie, _),
    ("GET", PORTAL, r"/episode", portal_episode, _),
    ("GET", UPD, r"/wp-json/gestion-apk/v1/recupversion", recupversion, _),
    ("GET", UPD, r"/apk/[\w.-]+\.apk", apk, _),
    ("GET", PROXY, r"/stream/vod/(\d+)\.wav", lambda r: stream(r, "vod", int(r.m[1])), _),
    ("GET", PROXY, r"/stream/ba/(\d+)\.wav", lambda r: stream(r, "trailer", int(r.m[1])), _),
    ("GET", PROXY, r"/stream/episode/(\d+)\.(?:wav|mp4)", lambda r: stream(r, "episode", int(r.m[1])), _),
    ("GET", PROXY, r"/stream/(\w+)", token_stream, _),
    ("GET", PROXY, r"/live/(\d+)\.m3u8", lambda r: stream(r, "live", int(r.m[1]), make_playlist(r.q.get("KCO")).encode(),
                                                           "application/vnd.apple.mpegurl"), _),
    ("GET", PROXY, r"/live/seg/(\d+)\.mp3", lambda r: stream(r, "segment", int(r.m[1]), make_segment(int(r.m[1])), "audio/mpeg"), _),
    ("GET", PROXY, r"/api2/proxy_uqload_stream", lambda r: stream(r, "uqload-proxy", r.q.get("idepisode")), _),
    ("GET", PROXY, r"/proxy_voe", proxy_voe, _),
    ("GET", "uqload.cx", r"/embed-ep(\d+)\.html", lambda r: video_page("uqload", r, r.m[1]), _),
    ("GET", "dood.watch", r"/e/ep(\d+)", lambda r: video_page("dood", r, r.m[1]), _),
    ("GET", "www.youtube.com", r"/watch", lambda r: video_page("youtube", r, r.q.get("v", "")[2:]), _),
    ("*", API, r"/_test/reset", t_reset, _),
    ("GET", API, r"/_test/requests", lambda r: J({"requests": S["requests"]}), _),
    ("GET", API, r"/_test/streams", lambda r: J({"streams": S["streams"]}), _),
    ("GET", API, r"/_test/user", t_user, _),
    ("*", API, r"/_test/update", t_update, _),
    ("GET", API, r"/_test/slow", t_slow, _),
]


class Req:
    pass


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    timeout = 60

    def do_GET(self):
        r, parts = Req(), urlsplit(self.path)
        r.host = (self.headers.get("Host") or "").split(":")[0].lower()
        r.url, r.headers = self.path, self.headers
        r.q = {k: v.strip() for k, v in parse_qsl(parts.query, keep_blank_values=True)}
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            r.body = json.loads(raw) if raw else {}
        except ValueError:
            r.body = dict(parse_qsl(raw.decode("utf-8", "replace")))
        path = parts.path.rstrip("/") or "/"
        with LOCK:
            if not path.startswith("/_test/"):
                S["requests"].append({"method": self.command, "host": r.host, "path": parts.path, "query": r.q,
                                      "body": raw.decode("utf-8", "replace"), "headers": dict(self.headers)})
            auth = re.sub(r"^Bearer\s+", "", self.headers.get("Authorization") or "")
            key = r.q.get("KCO") or r.q.get("key") or auth
            r.user = next((u for u in S["users"] if key and u["key"] == key), None)
            res = T("not found", code=404)
            for method, host, pattern, fn, needs_user in ROUTES:
                r.m = re.fullmatch(pattern, path)
                if r.m and host == r.host:
                    if method not in ("*", self.command) and not (method == "GET" and self.command == "HEAD"):
                        res = T("method not allowed", code=405)
                    elif needs_user and not r.user:
                        res = J({"success": False, "message": "KCO invalide"}, 401)
                    else:
                        try:
                            res = fn(r)
                        except (ValueError, KeyError, TypeError, AttributeError) as e:
                            res = J({"success": False, "message": "requête invalide: %s" % e}, 400)
                    break
        time.sleep(S["slow"].get(parts.path, 0))
        self.reply(*res, debit=getattr(r, "debit", None))

    do_POST = do_HEAD = do_PUT = do_DELETE = do_GET

    def reply(self, code, ctype, body, extra=(), debit=None):
        m = re.fullmatch(r"bytes=(\d*)-(\d*)", self.headers.get("Range") or "")
        total, head = len(body), [("Content-Type", ctype), ("Accept-Ranges", "bytes")] + list(extra)
        if code == 200 and m and (m[1] or m[2]):
            a = int(m[1]) if m[1] else max(0, total - int(m[2]))
            b = min(int(m[2]), total - 1) if m[1] and m[2] else total - 1
            body, code = body[a:b + 1], 206
            head.append(("Content-Range", "bytes %d-%d/%d" % (a, b, total)))
        self.send_response(code)
        for k, v in head + [("Content-Length", str(len(body)))]:
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            step = debit // 10 if debit else len(body) or 1
            for i in range(0, len(body), step):  # a slow line sends a tenth of its rate every 0.1 s
                self.wfile.write(body[i:i + step])
                time.sleep(0.1 if debit else 0)


class TLSServer(ThreadingHTTPServer):
    def finish_request(self, sock, addr):  # TLS handshake in the connection's own thread
        try:
            sock = self.ctx.wrap_socket(sock, server_side=True)
        except (ssl.SSLError, OSError):
            return
        try:
            super().finish_request(sock, addr)
        finally:
            sock.close()


if __name__ == "__main__":
    reset()
    https = TLSServer(("127.0.0.1", 443), Handler)
    https.ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    https.ctx.load_cert_chain(sys.argv[1], sys.argv[2])
    plain = ThreadingHTTPServer(("127.0.0.1", 8100), Handler)
    threading.Thread(target=plain.serve_forever, daemon=True).start()
    print("stand-in servers ready: https 127.0.0.1:443, http 127.0.0.1:8100", flush=True)
    https.serve_forever()
