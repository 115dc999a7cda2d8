package com.lorvarex.togoapp.logograb.server;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.lorvarex.togoapp.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Object that wraps a YUV image.
 */
public class YUVImage {

    /**
     * Y plane of width*height bytes, then interleaved chroma of width*height/2 bytes.
     */
    private byte[] data;
    private int width;
    private int height;
    private YuvImage yuvImage;


    /**
     * The array is kept as given; rotate and scale replace it with a new array and never write
     * into it.
     */
    public YUVImage(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    /**
     * Return the image width.
     *
     * @return image width
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * Return the image height.
     *
     * @return image height
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * Rotate a YUV frame by 90 degrees (Clockwise).
     */
    public void rotateYUV420Degree90() {
        // Same size as the source, e.g. 640x480 gives 307200 luma plus 153600 chroma bytes =
        // 460800.
        byte[] yuv = new byte[this.width * this.height * 3 / 2];
        int i = 0;
        // Each source column becomes an output row, read bottom to top, which turns the luma plane
        // clockwise.
        for (int x = 0; x < this.width; x++) {
            int y;
            for (y = this.height - 1; y >= 0; y--)
                yuv[i++] = this.data[y * this.width + x];
        }

        // Chroma is filled from the end backwards in byte pairs. Byte x lands above byte x-1, so
        // the interleaved order of each pair is kept. The x > 0 bound with step 2 assumes an even
        // width.
        i = this.width * this.height * 3 / 2 - 1;
        for (int x = this.width - 1; x > 0; x = x - 2) {
            for (int y = 0; y < this.height / 2; y++) {
                yuv[i--] = this.data[(this.width * this.height) + (y * this.width) + x];
                yuv[i--] = this.data[(this.width * this.height) + (y * this.width) + (x - 1)];
            }
        }
        // Width and height swap after the turn. Call createYUVImage afterwards, since an existing
        // YuvImage still holds the old array and size.
        int tmp = this.width;
        this.width = this.height;
        this.height = tmp;
        this.data = yuv;
    }


    /**
     * This function takes a YUV frame in NV12 format and computes a bi-linearly scaled frame,
     * then stores it in place of the frame, with the width and height of the scaled size.
     *
     * @param dstWidth scaled width
     * @param dstHeight scaled height
     * @return resize factor
     */
    public float nv12BilinearScale(int dstWidth, int dstHeight) {
        //create new buffer for resized image
        byte[] data_dst = new byte[dstWidth * dstHeight * 3 / 2];

        //calculate ratio between source frame and dst frame
        int xratio;
        int yratio;
        // Ratios are 8.8 fixed point, e.g. 640 to 320 gives (640<<8)/320 = 512, a step of 2.0
        // source pixels.
        xratio = (this.width << 8) / dstWidth;
        yratio = (this.height << 8) / dstHeight;
        int dst_y = 0, dst_uv = dstHeight * dstWidth;
        int oy, ox;
        int x;
        int y;

        //create buffers
        byte[][] y_plane_color = new byte[2][2];
        byte[][] u_plane_color = new byte[2][2];
        byte[][] v_plane_color = new byte[2][2];

        //Y plane size
        int size = this.width * this.height;

        // Chroma sums of the 2x2 blocks of the current block row, one per block column.
        int[] u_sum = new int[dstWidth / 2];
        int[] v_sum = new int[dstWidth / 2];

        int tmpy = 0;

        // Only rows and columns up to a multiple of 8 are computed, e.g. 300 gives 296; the rest
        // of data_dst stays zero.
        for (int j = 0; j < (dstHeight & ~7); j++) {

            //set original Y coordinate of the top-left pixel of square area
            oy = tmpy >> 8;

            //origin Y - y == delta Y between origin and dst pixel coords
            y = tmpy & 0xff;

            // tmpx restarts at each row; >>8 gives the source column and &0xff the 0..255 fraction
            // toward the next one.
            int tmpx = 0;

            for (int i = 0; i < (dstWidth & ~7); i++) {

                //set original X coordinate of the top-left pixel of square area
                ox = tmpx >> 8;

                //origin X - x == delta X between origin and dst pixel coords
                x = tmpx & 0xff;

                //get closest Y pixels from origin YUV frame
                y_plane_color[0][0] = this.data[oy * this.width + ox];
                // Reads one column right and one row below ox, oy, so those neighbours must lie
                // inside the source.
                y_plane_color[1][0] = this.data[oy * this.width + ox + 1];
                y_plane_color[0][1] = this.data[oy * this.width + this.width + ox];
                y_plane_color[1][1] = this.data[oy * this.width + this.width + ox + 1];

                //make Bilinear Scale
                int y_final = (256 - x) * (256 - y)
                        * (y_plane_color[0][0] & 0xff) + x * (256 - y)
                        * (y_plane_color[1][0] & 0xff) + (256 - x) * y
                        * (y_plane_color[0][1] & 0xff) + x * y
                        * (y_plane_color[1][1] & 0xff);

                // The four weights always sum to 256*256 = 65536, so >>16 scales back to one byte.
                // For example x = 64, y = 0 gives 3/4 of the left sample and 1/4 of the right.
                y_final = y_final >> 16;

                //Error correction
                if (y_final > 255)
                    y_final = 255;
                if (y_final < 0)
                    y_final = 0;

                //append new dst_Y pixel
                data_dst[dst_y + j * dstWidth + i] = (byte) (0xff & y_final);

                if ((j & 1) == 0) {

					/* get u, v components array from origin YUV frame
					 * there is only 4 differents uv components
					 * uv components are squared by 4 y components
					 * 
					 * 255 255 255 255
					 * 255	Y  Y  Y
					 * 255	Y	Y  Y
					 * 255	Y	Y  Y
					 * 
					 * 
					 * 255 255 255 255
					 * 255  U  V  U
					 * 255  U  V  U
					 * 255  U  V  U
					 * 
					 * 
					 * (256 x 256) uv    (2 x 2) y
					 */
                    if ((ox & 1) == 0) {
                        u_plane_color[0][0] = this.data[size + (oy / 2) * this.width + ox];
                        u_plane_color[1][0] = this.data[size + (oy / 2) * this.width + ox];
                        u_plane_color[0][1] = this.data[size + (oy / 2) * this.width + ox];
                        u_plane_color[1][1] = this.data[size + (oy / 2) * this.width + ox];

                        v_plane_color[0][0] = this.data[size + (oy / 2) * this.width + ox + 1];
                        v_plane_color[1][0] = this.data[size + (oy / 2) * this.width + ox + 1];
                        v_plane_color[0][1] = this.data[size + (oy / 2) * this.width + ox + 1];
                        v_plane_color[1][1] = this.data[size + (oy / 2) * this.width + ox + 1];
                    } else {
                        u_plane_color[0][0] = this.data[size + (oy / 2) * this.width + ox - 1];
                        u_plane_color[1][0] = this.data[size + (oy / 2) * this.width + ox + 1];
                        u_plane_color[0][1] = this.data[size + (oy / 2) * this.width + ox - 1];
                        u_plane_color[1][1] = this.data[size + (oy / 2) * this.width + ox + 1];

                        v_plane_color[0][0] = this.data[size + (oy / 2) * this.width + ox];
                        v_plane_color[1][0] = this.data[size + (oy / 2) * this.width + ox + 2];
                        v_plane_color[0][1] = this.data[size + (oy / 2) * this.width + ox];
                        v_plane_color[1][1] = this.data[size + (oy / 2) * this.width + ox + 2];

                    }
                } else {
                    if ((ox & 1) == 0) {
                        u_plane_color[0][0] = this.data[size + (oy / 2) * this.width + ox];
                        u_plane_color[1][0] = this.data[size + (oy / 2) * this.width + ox];
                        u_plane_color[0][1] = this.data[size + ((oy + 1) / 2) * this.width + ox];
                        u_plane_color[1][1] = this.data[size + ((oy + 1) / 2) * this.width + ox];

                        v_plane_color[0][0] = this.data[size + (oy / 2) * this.width + ox + 1];
                        v_plane_color[1][0] = this.data[size + (oy / 2) * this.width + ox + 1];
                        v_plane_color[0][1] = this.data[size + ((oy + 1) / 2) * this.width + ox + 1];
                        v_plane_color[1][1] = this.data[size + ((oy + 1) / 2) * this.width + ox + 1];
                    } else {
                        u_plane_color[0][0] = this.data[size + (oy / 2) * this.width + ox - 1];
                        u_plane_color[1][0] = this.data[size + ((oy + 1) / 2) * this.width + ox - 1];
                        u_plane_color[0][1] = this.data[size + (oy / 2) * this.width + ox + 1];
                        u_plane_color[1][1] = this.data[size + ((oy + 1) / 2) * this.width + ox + 1];

                        v_plane_color[0][0] = this.data[size + (oy / 2) * this.width + ox];
                        v_plane_color[1][0] = this.data[size + ((oy + 1) / 2) * this.width + ox];
                        v_plane_color[0][1] = this.data[size + (oy / 2) * this.width + ox + 2];
                        v_plane_color[1][1] = this.data[size + ((oy + 1) / 2) * this.width + ox + 2];

                    }
                }

                //make Bilinear Scale
                int u_final = (256 - x) * (256 - y)
                        * (u_plane_color[0][0] & 0xff) + x * (256 - y)
                        * (u_plane_color[1][0] & 0xff) + (256 - x) * y
                        * (u_plane_color[0][1] & 0xff) + x * y
                        * (u_plane_color[1][1] & 0xff);

                u_final = u_final >> 16;

                int v_final = (256 - x) * (256 - y)
                        * (v_plane_color[0][0] & 0xff) + x * (256 - y)
                        * (v_plane_color[1][0] & 0xff) + (256 - x) * y
                        * (v_plane_color[0][1] & 0xff) + x * y
                        * (v_plane_color[1][1] & 0xff);

                v_final = v_final >> 16;
				/* On U Y V channel
				 * We have to sample uv array 
				 * 256 == 4'Y'
				 * 
				 * U Y V Y ...
				 * V Y U Y ...
				 * 
				 */
                u_sum[i / 2] += u_final;
                v_sum[i / 2] += v_final;
                if ((j & 1) == 1 && (i & 1) == 1) {
                    // One U,V pair per 2x2 block, the mean of its four samples, written at the
                    // block's last pixel. The pair goes in chroma row j/2 at columns i-1 and i,
                    // after the dstWidth*dstHeight luma bytes.
                    data_dst[dst_uv + (j / 2) * dstWidth + i - 1] = (byte) (0xff & (u_sum[i / 2] / 4));
                    data_dst[dst_uv + (j / 2) * dstWidth + i] = (byte) (0xff & (v_sum[i / 2] / 4));
                    u_sum[i / 2] = 0;
                    v_sum[i / 2] = 0;
                }
                tmpx += xratio;
            }
            tmpy += yratio;
        }
        float resizefactor = (float) dstHeight / this.height;
        // Later rotate, crop and createYUVImage calls use the scaled frame and size.
        this.width = dstWidth;
        this.height = dstHeight;
        this.data = data_dst;
        return resizefactor;
    }


    /**
     * Create YUVImage object.
     */
    public void createYUVImage() {
        // NV21 must match the layout of data. Null strides mean tightly packed rows, as built by
        // rotate and scale.
        this.yuvImage = new YuvImage(this.data, ImageFormat.NV21, this.width, this.height, null);
    }

    /**
     * Return a jpeg byte array represent all the image.
     *
     * @return image in jpg
     */
    public byte[] cropYUV2ByteArray() {
        // createYUVImage must have run first, because yuvImage is only set there.
        return this.cropYUV2ByteArray(new Rect(0, 0, this.width, this.height));
    }

    /**
     * Get a jpeg byte array from a rectangle inside the YUVImage.
     *
     * @param rect bounding rect to crop
     * @return a jpeg byte array
     */
    public byte[] cropYUV2ByteArray(Rect rect) {

        ByteArrayOutputStream baos = null;
        byte[] rawImage = null;

        try {

            baos = new ByteArrayOutputStream();
            // 100 is the highest JPEG quality. rect is in the size the YuvImage had when it was
            // created.
            this.yuvImage.compressToJpeg(rect, 100, baos);

            rawImage = baos.toByteArray();
            baos.close();

        }catch (IOException e) {
            DebugLog.e("IOException");
            // Callers get null when compression fails.
            rawImage = null;
        }finally{
            if (baos != null)
                try {
                    baos.close();
                } catch (IOException e) {
                    DebugLog.e("IOException");
                    e.printStackTrace();
                }
        }
        return rawImage;
    }
}
