package com.rensabex;

/**
 * An image the engine places in the drawing: imgDrawBufer receives the encoded file data
 * (OCS_IMAGETYPE), and the image's unit square maps to m_imageOrig + s * m_imageU + t * m_imageV.
 * Width and height are not kept: the drawn size comes from U and V.
 */
public class ImageInfo {
    public boolean bAllocMemoOk = false;
    public byte[] imgDrawBufer;
    public int m_dataSize;
    public int m_imageFormat;
    public GePnt3d m_imageOrig;
    public GeVector3d m_imageU;
    public GeVector3d m_imageV;

    /**
     * On a failed allocation bAllocMemoOk stays false and the constructor returns before the
     * other fields are stored.
     */
    public ImageInfo(int imageFormat, int dataSize, int imageWidth, int imageHeight, GePnt3d orig,
                     GeVector3d imageU, GeVector3d imageV) {
        bAllocMemoOk = false;
        imgDrawBufer = null;
        // A negative size throws NegativeArraySizeException, caught below. OutOfMemoryError is
        // not an Exception and propagates.
        try {
            imgDrawBufer = new byte[dataSize];
            bAllocMemoOk = true;
        } catch (Exception e) {
            bAllocMemoOk = false;
            return;
        }

        m_dataSize = dataSize;
        m_imageFormat = imageFormat;
        m_imageOrig = orig;
        m_imageU = imageU;
        m_imageV = imageV;
    }
}
