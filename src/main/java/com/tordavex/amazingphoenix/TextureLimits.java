package com.tordavex.amazingphoenix;

/**
 * The largest bitmap size the hardware canvas takes, recorded by MaxTextureSizeLinearLayout.
 */
public class TextureLimits
{
    public static int maxWidth;
    public static int maxHeight;
}
