/*
 * Collects one named section of output in memory, optionally gzip-compressed, exposing a
 * DataOutputStream to write into and the byte buffer that receives the final bytes.
 */
package com.prideto.rts.network;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public strictfp class OutputBlock
{
    public String name;
    public ByteArrayOutputStream buffer;
    public GZIPOutputStream gzip;
    public DataOutputStream data;
    public BufferedOutputStream buffered;

    public OutputBlock(boolean compress) throws IOException {
        buffer = new ByteArrayOutputStream();
        OutputStream stream = buffer;
        // Chain when compressing: data, then buffered, then gzip, then buffer.
        if (compress) {
            gzip = new GZIPOutputStream(buffer);
            buffered = new BufferedOutputStream(gzip);
            stream = buffered;
        }
        data = new DataOutputStream(stream);
    }

    /**
     * Flushes outward through the chain; gzip.finish writes the trailer, so no further data can be
     * compressed into this block afterward.
     */
    public void finish()
        throws IOException
    {
        data.flush();
        if(buffered != null)
            buffered.flush();
        if(gzip != null)
            gzip.finish();
    }
}
