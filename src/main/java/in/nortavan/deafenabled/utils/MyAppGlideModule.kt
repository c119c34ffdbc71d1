/*
 * Declares a Glide app module that overrides nothing, so Glide's default configuration applies.
 */
package `in`.nortavan.deafenabled.utils

import com.bumptech.glide.module.AppGlideModule

class MyAppGlideModule : AppGlideModule()
