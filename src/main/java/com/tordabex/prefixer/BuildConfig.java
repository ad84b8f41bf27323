package com.tordabex.prefixer;

public final class BuildConfig {
}
