package com.elsanor.mobifitnessdemo.application;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's annotation processor generates GlideApp, GlideRequests and GlideRequest in this package
 * from this module.
 */
@GlideModule
public final class MobiFitnessGlideModule extends AppGlideModule {

    /**
     * The app declares no Glide modules in its manifest.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
