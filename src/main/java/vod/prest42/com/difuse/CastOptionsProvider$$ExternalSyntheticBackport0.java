package vod.prest42.com.difuse;

public final class CastOptionsProvider$$ExternalSyntheticBackport0 {}
