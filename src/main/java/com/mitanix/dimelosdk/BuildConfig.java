package com.mitanix.dimelosdk;

public final class BuildConfig {
}
