package com.lormeno.mobileapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public final class DatabaseUtilities {

    public static final String CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS";
    public static final String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS";

    private DatabaseUtilities(){

        // Cannot create an instance of DatabaseUtilities
    }

    /**
     * Creates a <em>WHERE</em> clause for binding variables (?) in a query
     * statement.  The selection criteria will match against the provided
     * column name for any string in the provided values array.
     *
     * @param column
     *      Name of the column to match against.
     * @param whereArgs
     *      List of string values to include for matching against the column.
     * @return
     *      the string statement for the WHERE clause (including
     *      column name, comparison, and bind variables (?) for each value
     *      of the list), or {@code null} when no values are provided.
     */
    public static String formQuerySelection(String column, String[] whereArgs) {

        if ( DebugLog.isInDebugMode() )
            DebugLog.v("+++", "formQuerySelection()", column, whereArgs);

        // Stays null when whereArgs is null or empty, so callers get no clause rather than an
        // invalid "IN ()".
        String whereClause = null;  // Assume Invalid Field Name/Arguments

        StringBuilder sb = null;

        if ( whereArgs != null &&
             whereArgs.length > 0 ) {

            // One placeholder per value. For example, three values on column Zipcode give "Zipcode
            // IN (?, ?, ?)".
            int count = whereArgs.length;

            sb = new StringBuilder(column);
            sb.append(" IN (?");

            // Starts at 1 because the first "?" is already written after the opening parenthesis.
            for ( int i=1; i<count; i++ ) {

                sb.append(", ?");
            }

            sb.append(")");
        }

        if ( sb != null )
            whereClause = sb.toString();

        if ( DebugLog.isInDebugMode() )
            DebugLog.v("---", whereClause);

        return whereClause;
    }

    /**
     *
     * @param db
     *      The database connection
     * @param tableName
     *      the table to drop
     * @param allDone
     *      If true, close the database when finished with operation; otherwise leave
     *      open for more operations.
     */
    static public void dropTableIfExists(SQLiteDatabase db,
                                         String tableName,
                                         boolean allDone) {

        if ( DebugLog.isInDebugMode() )
            DebugLog.v(db, "dropTableIfExists: table=" + tableName);

        // A null connection is a silent no-op, and nothing is closed even when allDone is true.
        if ( db == null )
            return;

        // The table name goes into the SQL text as given, since SQLite cannot bind identifiers as
        // parameters.
        String dropSQL = String.format("%s %s",
                                       DROP_TABLE_IF_EXISTS,
                                       tableName);

        // Drop the table if it exists
        db.execSQL(dropSQL);

        if ( allDone )
            db.close();
    }

    /**
     * Returns null, not an empty list, when the cursor is null or has no rows. A non-null cursor
     * is always closed here, so the caller must not use it afterwards.
     */
    static public synchronized ArrayList<ContentValues> getContentValuesAL(Cursor cursor) {

        ArrayList<ContentValues> cvAL = null; // Assume No Rows Found


        if ( cursor != null ) {

            // Request the first cursor
            if ( cursor.moveToFirst() ) {

                cvAL = new ArrayList<ContentValues>();

                do {
                    ContentValues cv = new ContentValues();

                    // Extract the cursor data into the ContentValues map
                    DatabaseUtils.cursorRowToContentValues(cursor,
                                                           cv);

                    // Add the ContentValues map to the list
                    cvAL.add(cv);

                } while ( cursor.moveToNext() );
            }

            cursor.close();
        }

        return cvAL;
    }

    /*
    * Iterates the tables within the database and adds each table name into
    * the list.
    */
    static public ArrayList<String> getTableNames(SQLiteDatabase db,
                                                  boolean allDone) {

        // Always non-null. It stays empty when db is null or the query returns no rows.
        ArrayList<String> tableNames = new ArrayList<String>();


        if ( db != null ) {

            // Names come back in alphabetical order.
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", null);

            if ( c != null ) {

                while ( c.moveToNext() ) {

                    String tableName = c.getString(0);

                    // Android creates android_metadata to hold the locale, so it is left out to
                    // return only the application's tables.
                    if ( "android_metadata".equals(tableName) ) {
                        // Skip internal table 'android_metadata'
                        if ( DebugLog.isInDebugMode() )
                            DebugLog.v("getTableNames: Skip: table=" + tableName);
                    }
                    else {
                        if ( DebugLog.isInDebugMode() )
                            DebugLog.v("getTableNames: Add: table=" + tableName);

                        tableNames.add(tableName);
                    }
                }

                c.close();
            }

            if ( allDone )
                db.close();
        }

        return tableNames;
    }

    /**
     * This method will return a list of the columns names within
     * the specified table.
     *
     * @param db
     *      The database that contains the table.
     * @param tableName
     *      The table to query; the table name is returned from {@link #getTableNames}
     *      among other methods.
     * @return
     *      a list of all the column names within the table, or {@code null} when
     *      the table does not exist, or contains no columns.
     */
    static public ArrayList<String> getTableColumns(SQLiteDatabase db,
                                                    String tableName,
                                                    boolean allDone) {

        String sql = String.format("PRAGMA table_info(%s)", tableName);
        Cursor c;
        ArrayList<String> columns = null;

        if ( db != null ) {

            c = db.rawQuery(sql, null);

            if ( c != null ) {

                if ( c.moveToFirst() ) {

                    columns = new ArrayList<String>();

                    do {

                        // Column 1 of table_info is the column name. Column 0 is its index.
                        String sColumn = c.getString(1);

                        columns.add(sColumn);

                    } while ( c.moveToNext() );
                }

                c.close();
            }

            if ( allDone )
                db.close();
        }

        return columns;
    }

    /**
     * Append the <em>Order By</em> clause to an existing SQL query.
     * If the query already has an <em>Order By</em> field, then no modification
     * is made, the query string is returned unchanged.
     *
     * @param sql
     *      the existing query
     * @param orderBy
     *      the column name to sort by; could also be DESC
     * @return
     */
    static public String appendOrderByClause(String sql,
                                             String orderBy) {

        String sqlResult;  // Assume Order By exists or specified orderBy is invalid


        // Is a query passed, that doesn't have an order by clause, and has an order by
        if ( AppUtility.isValidString(sql) &&
             !sql.toUpperCase().contains("ORDER BY") &&
             AppUtility.isValidString(orderBy) ) {

            StringBuilder sb = new StringBuilder(sql);
            sb.append(" ORDER BY ");
            sb.append(orderBy);

            sqlResult = sb.toString();
        }
        else {
            // Return the provided sql string back to the requester
            sqlResult = sql;
        }

        return sqlResult;
    }

    public static boolean doesDatabaseExist(Context context, String dbName) {

        // The directory path ends with "/", so the file name is appended directly.
        File file = new File(getPathToDatabases(context) + dbName);

        return file.exists();
    }

    public static SQLiteDatabase openDatabase(Context context, String dbName) throws SQLiteException {

        String dbPath = getPathToDatabases(context);

        // Opened read-only. NO_LOCALIZED_COLLATORS skips the locale setup, which would otherwise
        // need android_metadata. This throws SQLiteException if the file cannot be opened.
        return SQLiteDatabase.openDatabase(dbPath + dbName, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     * */
    public static void copyDatabaseToAppData(Context context, String dbName) throws IOException {

        String dbPath = getPathToDatabases(context);
        // mkdirs returns false when the directory already exists, so the result is only logged.
        boolean result = new File(dbPath).mkdirs();
        StringBuilder outputFilename = new StringBuilder(dbPath);
        outputFilename.append(dbName);
        String outputFilePath = outputFilename.toString();

        if ( DebugLog.isInDebugMode() )
            DebugLog.v("copyDatabaseToAppData: dbPath=" + dbPath +
                       ", databaseName=" + dbName +
                       ", result=" + result +
                       ", outputFilename=" + outputFilename +
                       ", outputFilePath=" + outputFilePath);

        // Removes any earlier copy so the asset replaces it entirely. The result of delete is
        // ignored.
        new File(outputFilePath).delete();  // First entry -- make it fresh

        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {

            //Open your local db as the input stream
            inputStream = context.getAssets().open(dbName);

            //Open the empty db as the output stream
            outputStream = new FileOutputStream(outputFilePath);

            //Transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream. Only the bytes actually read are written.
            while ( (length = inputStream.read(buffer)) > 0 ) {
                outputStream.write(buffer, 0, length);
            }
        }
        finally {

            if ( outputStream != null) {
                //Close the streams
                outputStream.flush();
                outputStream.close();
            }

            if ( inputStream != null )
                inputStream.close();
        }
    }

    /**
     * Return the absolute path to the application's databases directory.
     * @param context
     *      Reference to the application's current state.
     *
     * @return
     *      Absolute path to application's databases directory
     */
    private static String getPathToDatabases(Context context) {

        // Always ends with "/" so that callers can append a file name. The app's own data
        // directory, where SQLiteOpenHelper opens the databases too.
        return context.getApplicationInfo().dataDir + "/databases/";
    }
}
