/*
 * Reads a prepackaged SQLite database: getSmsList loads one column from every row of diwali_sms,
 * and onUpgrade replaces the database file with the copy bundled in the app assets. The
 * constructor derives DB_PATH from the context, so copyDatabase and onUpgrade depend on an
 * instance having been built. onCreate creates nothing, so the tables exist only through the asset
 * copy.
 */
package com.galvonia.chrtismasgifanim.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galvonia.chrtismasgifanim.utils.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SmsDatabaseHelper extends SQLiteOpenHelper
{

    private static String	DB_PATH	= null;
    private static String	DB_NAME	= null;
    public final Context	context;

    static
    {
        DB_PATH = null;
        DB_NAME = "DiwaliSMS_V1";
    }

    public SmsDatabaseHelper(Context context)
    {
        super(context, DB_NAME, null, 1);
        this.context = context;
        // DB_PATH is static, so each new instance overwrites the path shared by all of them.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * Returns one map per row, each under shayriKey. A table with no rows gives an empty list, and
     * any exception, such as a missing table, gives null.
     */
    public ArrayList<HashMap<String, String>> getSmsList(int input)
    {
        ArrayList<HashMap<String, String>> smsList = null;
        ArrayList<Integer> mRandomNumber;

        try
        {
            smsList = new ArrayList<HashMap<String, String>>();
            mRandomNumber = new ArrayList<Integer>();

            SQLiteDatabase database = this.getReadableDatabase();
            //to get database content

            String selectQuery = "SELECT * FROM diwali_sms";
            //select query to show sms
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // String.valueOf turns a NULL column into the text "null" rather than a null
                    // map value.
                    map.put(AppConstants.shayriKey, String.valueOf(cursor.getString(cursor.getColumnIndex(AppConstants.shayriKey))));

                    smsList.add(map);
                }
                while (cursor.moveToNext());

                cursor.close();
                // The database is closed after every read, so each call reopens it through
                // getReadableDatabase.
                database.close();
            }
            else
{
	cursor.close();
	database.close();
}
        }
        catch (Exception e)
        {
            Log.d("ERROR", "" + e.toString());
            smsList = null;
        }
        return smsList;
    }

    public void copyDatabase() throws IOException
    {

        // Copies the asset named DB_NAME in chunks over any file already at DB_PATH + DB_NAME. The
        // loop stops when read returns -1 at the end of the stream.
        final String outFileName = DB_PATH + DB_NAME;
        InputStream myInput = context.getAssets().open(DB_NAME);

        OutputStream myOutput = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1048];
        int length;
        while ((length = myInput.read(buffer)) > 0)
        {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Deletes the existing file before copying the bundled one; any failure of the copy is
        // swallowed, so the upgrade carries on.
        if (oldVersion < newVersion)
        {
            String dbPath = DB_PATH + DB_NAME;
            File dbFile = new File(dbPath);
            if (dbFile.exists())
                dbFile.delete();
            //Copy the database from assests
            try
            {
                copyDatabase();
            }
            catch (Exception e)
            {

            }
        }
    }

}
