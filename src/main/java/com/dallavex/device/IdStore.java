package com.dallavex.device;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Keeps the device token in a private file, one line. The first read makes the token.
 */
final class IdStore
{
    private static final String FILE_NAME = "dallavex_device_token";
    private static IdStore instance;

    private final File file;

    private IdStore(Context context)
    {
        file = new File(context.getApplicationContext().getFilesDir(), FILE_NAME);
    }

    static synchronized IdStore getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new IdStore(context);
        }
        return instance;
    }

    /**
     * The stored line with its newline, or null when the file can be neither read nor made.
     */
    String readToken()
    {
        try
        {
            if (!file.exists())
            {
                FileOutputStream out = new FileOutputStream(file);
                out.write((UUID.randomUUID().toString() + "\n").getBytes("UTF-8"));
                out.close();
            }
            FileInputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = in.read(data);
            in.close();
            return read <= 0 ? null : new String(data, 0, read, "UTF-8");
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
