/*
 * Holds buffers and point lists for clipping an image by polygons and placing it in the client
 * area. The constructor allocates a source-sized pixel buffer and an array of per-polygon point
 * counts, and reports success in m_bAllocMemoOk. Polygon points are kept per index in a map that
 * setPolygonPnt fills and getPolygonPnt reads.
 */
package com.rensabex;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ImageClipParam {
    public boolean m_bAllocMemoOk = false;
    public int[] m_imgDrawBufer;
    public int[] m_PolyonPointCount;  // 多边形点的数目缓存。
    public int m_PolygonCount;      //多边形的个数。
    public int m_srctWidth, m_srcHeight;
    public int m_destWidth, m_destHeight;
    public GePnt2d m_imageDestPnt;   //图像原点在客户区的像素位置。
    private Map<Integer, Vector<GePnt2d>> m_mapPolygonPnts;

    public ImageClipParam(int PolygonCount, int srctWidth, int srcHeight, GePnt2d destPnt, int destWidth, int destHeight) {
        m_bAllocMemoOk = false;
        m_imgDrawBufer = null;
        m_imageDestPnt = new GePnt2d(0, 0);
        m_mapPolygonPnts = new HashMap<Integer, Vector<GePnt2d>>();
        m_PolyonPointCount = null;
        // One int per source pixel; 640 by 480 gives 307200. A negative size makes array creation
        // throw, which is caught below with the flag left false.
        int iSize = srctWidth * srcHeight;
        try {
            m_imgDrawBufer = new int[iSize];
            if (m_imgDrawBufer.length != srctWidth * srcHeight) {
                m_bAllocMemoOk = false;
                m_imgDrawBufer = null;
                return;
            }

            m_PolyonPointCount = new int[PolygonCount];
            if (m_PolyonPointCount.length != PolygonCount) {
                m_bAllocMemoOk = false;
                m_imgDrawBufer = null;
                m_PolyonPointCount = null;
                return;
            }

            m_bAllocMemoOk = true;
        } catch (Exception e) {
            // Every failure path returns before the assignments below, so sizes and counts stay 0
            // and m_imageDestPnt stays at the origin.
            m_bAllocMemoOk = false;
            return;
        }

        m_PolygonCount = PolygonCount;
        m_srctWidth = srctWidth;
        m_srcHeight = srcHeight;
        m_imageDestPnt.set(destPnt);
        m_destWidth = destWidth;
        m_destHeight = destHeight;
    }

    public void clear() {
        // Only the point map is emptied; buffers, counts and sizes are kept.
        m_mapPolygonPnts.clear();
    }

    public void setPolygonPnt(int iIndex, float x, float y) {
        Vector<GePnt2d> vecPnt = m_mapPolygonPnts.get(iIndex);
        // Appends to that polygon's list, creating the list on first use.
        if (vecPnt == null) {
            vecPnt = new Vector<GePnt2d>();
        }
        vecPnt.add(new GePnt2d(x, y));
        m_mapPolygonPnts.put(iIndex, vecPnt);
    }

    public GePnt2d getPolygonPnt(int iIndex, int iSubIndex) {
        // The index must already have points; otherwise vecPnt is null and the get call throws.
        Vector<GePnt2d> vecPnt = m_mapPolygonPnts.get(iIndex);
        return vecPnt.get(iSubIndex);
    }
}
