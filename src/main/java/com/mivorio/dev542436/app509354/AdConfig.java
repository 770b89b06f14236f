package com.mivorio.dev542436.app509354;

/**
 * What a hook is told when it adds its view. Ads are off in this build, so it carries nothing.
 */
public final class AdConfig
{
}
