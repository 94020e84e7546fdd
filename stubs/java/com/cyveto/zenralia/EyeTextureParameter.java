package com.cyveto.zenralia;

/**
 * Stand-in for the Zenralia VR runtime (not served): the texture one eye is drawn into, as handed
 * out by ZenraliaSDK.GetEyeTextureParameter.
 */
public class EyeTextureParameter {
    public int m_EyeTexID;
    public int m_Width;
    public int m_Height;
}
