package com.belrazo.websocket.compression;

import com.belrazo.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/*
 * The inflater to process the fragment.
 */
public class MXWebSocketFragmentInflater
{
    private static final String logTag = MXWebSocketFragmentInflater.class.getSimpleName();
    private static MXWebSocketFragmentInflater instance = null;
    private int serverMaxWindowBit;

    /**
     * Please don't instantiate this class directly
     */
    private MXWebSocketFragmentInflater()
    {
    }

    public static MXWebSocketFragmentInflater getInstance()
    {
        if (instance == null) {
            instance = new MXWebSocketFragmentInflater();
        }

        return instance;
    }

    public int getServerMaxWindowBit() {
        return this.serverMaxWindowBit;
    }

    public void setServerMaxWindowBit(int serverMaxWindowBit) {
        this.serverMaxWindowBit = serverMaxWindowBit;
    }

    /**
     * Inflate data.
     * @param data the raw deflated data
     * @return The inflated data, or null if the input is null
     */
    public byte[] inflate(byte[] data)
    {
        byte[] outputBytes = null;

        if (data != null) {
            // Create an expandable byte array to hold the inflated data
            ByteArrayOutputStream bs = new ByteArrayOutputStream(data.length);

            // Append data to inflate
            this.inflateInto(data, bs);
            outputBytes = bs.toByteArray();
            Log.d(logTag, "inflate data completed, output data size is {}", outputBytes.length);

            try {
                // Close the output stream.
                bs.close();
            } catch (IOException e) {
                Log.e(logTag, "Error when close the output stream.", e);
            }
        }

        return outputBytes;
    }

    /*
     * Set inflate data into the outputStream.
     */
    private void inflateInto(byte[] data, ByteArrayOutputStream outputStream)
    {
        Log.d(logTag, "append data to inflate, size={}", data.length);
        Inflater decompresser = new Inflater(true);
        decompresser.setInput(data);

        byte[] buffer = new byte[16 * 1024];

        // Decompress the bytes
        try {
            while (true) {
                int count = decompresser.inflate(buffer);
                if (count > 0) {
                    outputStream.write(buffer, 0, count);
                }

                // If we are done then finish the while loop
                if ( decompresser.finished() || (count == 0) ) {
                    break;
                }
            }
        } catch (DataFormatException e) {
            Log.e(logTag, "Error when decompress data.", e);
            decompresser.end();
            throw new IllegalArgumentException("Invalid deflate data.", e);
        }

        decompresser.end();
    }
}
