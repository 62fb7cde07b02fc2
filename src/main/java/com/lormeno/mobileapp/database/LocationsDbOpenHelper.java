/*
 * Looks up places in the bundled locations database of zip codes and cities. matchCities and
 * matchZipcodes run a prefix search and turn the rows into display strings. The "City, ST" strings
 * from matchCities use the same comma that queryLatLngByCityState splits on, so a picked
 * suggestion can be passed back to get its coordinates. queryLatLngByZip binds the zip through
 * DatabaseUtilities.formQuerySelection. The inherited query helpers do the database access, and
 * every public lookup is synchronized on the helper instance.
 */
package com.lormeno.mobileapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * This is a helper class to manage the locations database creation, access, and corresponding table(s).
 */
public class LocationsDbOpenHelper extends SmartDbOpenHelper {

    /**
     * Public so other code can refer to the database file by the same name that is handed to the
     * superclass constructor.
     */
    public static final String LOCATIONS_DB_NAME = "locations.sqlite";

    /**
     * Passed to the superclass together with the name; onUpgrade only logs, so raising this number
     * changes no schema.
     */
    private static final int LOCATIONS_DB_VERSION = 1;

    /**
     * The table names stay private, while the column names below are public because callers read
     * the returned ContentValues by these keys.
     */
    private static final String TABLE_ZIPCODES = "Zipcodes";
    private static final String TABLE_CITIES   = "Cities";

    public static final String TABLE_ZIPCODES_COL_ZIP = "Zipcode";
    public static final String TABLE_ZIPCODES_COL_LAT = "Latitude";
    public static final String TABLE_ZIPCODES_COL_LNG = "Longitude";

    public static final String TABLE_CITIES_COL_NAME  = "Name";
    public static final String TABLE_CITIES_COL_STATE = "StateAbbrev";
    public static final String TABLE_CITIES_COL_LAT   = "Latitude";
    public static final String TABLE_CITIES_COL_LNG   = "Longitude";

    /**
     * Must agree with CITY_STATE_FORMAT: "Austin, TX" splits here into "Austin" and " TX", and
     * queryLatLngByCityState trims both parts.
     */
    public static final String CITY_STATE_SPLIT = ",";

    public static final String CITY_STATE_FORMAT = "%s, %s";

    public LocationsDbOpenHelper(Context context) {
        super(context,
              LOCATIONS_DB_NAME,
              LOCATIONS_DB_VERSION);
    }

    /**
     * No migration is done; an existing database is left unchanged whatever the old and new
     * versions are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion,
                          int newVersion) {

        if ( DebugLog.isInDebugMode() )
            DebugLog.v("onUpgrade: oldVersion=" + oldVersion +
                       ", newVersion=" + newVersion);
    }

    synchronized public ArrayList<String> matchCities(String cityMatch) {

        // First we need to search by city
        String sql = "SELECT * FROM " + LocationsDbOpenHelper.TABLE_CITIES;

        // A null or empty match skips the WHERE clause and returns every city. Otherwise the input
        // is quoted by sqlEscapeString and concatenated with '%', making a prefix match: "Aus"
        // becomes Name LIKE 'Aus' || '%'.
        if ( !TextUtils.isEmpty(cityMatch) ) {
            sql += (" WHERE " + LocationsDbOpenHelper.TABLE_CITIES_COL_NAME + " LIKE " + DatabaseUtils.sqlEscapeString(cityMatch) + " || '%'");
        }

        DebugLog.d("sql=" + sql);

        // Search the db
        ArrayList<ContentValues> matches = this.rawQueryTable(sql);

        // If the query gives no usable list, null is returned instead of an empty list, so callers
        // must check for null.
        if ( AppUtility.isValidArrayList(matches) ) {

            ArrayList<String> matchedStrings = new ArrayList<String>();

            for ( ContentValues c: matches ) {
                // Each row becomes "Name, StateAbbrev", for example "Austin, TX", which is the
                // form queryLatLngByCityState expects.
                matchedStrings.add(String.format(CITY_STATE_FORMAT,
                                                 c.getAsString(LocationsDbOpenHelper.TABLE_CITIES_COL_NAME),
                                                 c.getAsString(LocationsDbOpenHelper.TABLE_CITIES_COL_STATE)));
            }

            return matchedStrings;
        }

        return null; // no values found
    }

    synchronized public ArrayList<String> matchZipcodes(String zipcodeMatch) {

        // First we need to search by zipcode
        String sql = "SELECT * FROM " + LocationsDbOpenHelper.TABLE_ZIPCODES;

        // This uses the same prefix rule as matchCities: "787" matches every zip that starts with
        // 787, and an empty input lists all zips.
        if ( !TextUtils.isEmpty(zipcodeMatch) ) {
            sql += (" WHERE " + LocationsDbOpenHelper.TABLE_ZIPCODES_COL_ZIP + " LIKE " + DatabaseUtils.sqlEscapeString(zipcodeMatch) + " || '%'");
        }

        DebugLog.d("sql=" + sql);

        // Search the db
        ArrayList<ContentValues> matches = this.rawQueryTable(sql);

        if ( AppUtility.isValidArrayList(matches) ) {

            ArrayList<String> matchedStrings = new ArrayList<String>();

            for ( ContentValues c: matches ) {
                // Only the zip column is kept from each row; the coordinates are fetched later
                // with queryLatLngByZip.
                matchedStrings.add(c.getAsString(LocationsDbOpenHelper.TABLE_ZIPCODES_COL_ZIP));
            }

            return matchedStrings;
        }

        return null; // no values found
    }

    synchronized public ArrayList<ContentValues> queryLatLngByZip(String zip) {

        ArrayList<ContentValues> contentValuesArrayList = null; // Assume No Records Found


        // An empty or null zip returns null without running a query.
        if ( !TextUtils.isEmpty(zip) ) {

            String[] columns = {
                    LocationsDbOpenHelper.TABLE_ZIPCODES_COL_LAT,
                    LocationsDbOpenHelper.TABLE_ZIPCODES_COL_LNG
            };

            // A single argument makes formQuerySelection produce "Zipcode IN (?)", so the zip is
            // bound as one value and must match exactly, with no prefix.
            String selectionArg = zip;
            String[] selectionArgs = {selectionArg};

            // Form the where selection
            String selection =
                    DatabaseUtilities.formQuerySelection(LocationsDbOpenHelper.TABLE_ZIPCODES_COL_ZIP,
                                                         selectionArgs);

            // Request the database for the selected column, with the where clause to obtain
            // all locations for a specific location.
            contentValuesArrayList = this.getContentValuesAL(TABLE_ZIPCODES,
                                                             columns,
                                                             selection,
                                                             selectionArgs,
                                                             null);
        }

        return contentValuesArrayList;
    }

    public synchronized ArrayList<ContentValues> queryLatLngByCityState(String cityState,
                                                                        boolean exactMatch) {

        ArrayList<ContentValues> contentValuesArrayList = null; // Assume No Records Found


        if ( !TextUtils.isEmpty(cityState) ) {

            // Split the string in to City and State at the comma (,)
            String[] cityStateElements = cityState.split(CITY_STATE_SPLIT);

            // Input without a comma gives fewer than two parts and returns null; any parts after
            // the second are ignored.
            if ( cityStateElements != null &&
                 cityStateElements.length >= 2 ) {

                // Obtain the City and State
                String cityName = cityStateElements[0].trim();
                String cityStateAbbreviation = cityStateElements[1].trim();

                // If either part is blank after trimming, for example " , TX", no query runs.
                if ( !TextUtils.isEmpty(cityName) &&
                     !TextUtils.isEmpty(cityStateAbbreviation) ) {

                    String[] columns = {
                            TABLE_CITIES_COL_LAT,
                            TABLE_CITIES_COL_LNG
                    };
                    // The order must match the placeholders in both selections below: the city
                    // first, then the state.
                    String[] selectionArgs = {cityName, cityStateAbbreviation};


                    // In this branch no '%' is added, so LIKE acts as an equality test that
                    // ignores ASCII case, unless the caller's text itself contains LIKE wildcards.
                    if ( !exactMatch ) {

                        contentValuesArrayList =
                                this.getContentValuesAL(TABLE_CITIES,
                                                        columns,
                                                        TABLE_CITIES_COL_NAME  + " LIKE ? AND " +
                                                        TABLE_CITIES_COL_STATE + " LIKE ?",
                                                        selectionArgs,
                                                        null);
                    }
                    else {

                        // Form the where selection
                        String cityNameSelection =
                                DatabaseUtilities.formQuerySelection(TABLE_CITIES_COL_NAME,
                                                                     new String[]{cityName});

                        // Form the where selection
                        String cityStateSelection =
                                DatabaseUtilities.formQuerySelection(TABLE_CITIES_COL_STATE,
                                                                     new String[]{cityStateAbbreviation});

                        // Request the database for the selected column, with the where clause to obtain
                        // all locations for a specific location.
                        contentValuesArrayList = this.getContentValuesAL(TABLE_CITIES,
                                                                         columns,
                                                                         cityNameSelection +
                                                                         " AND " +
                                                                         cityStateSelection,
                                                                         selectionArgs,
                                                                         null);
                    }
                }
            }
        }

        // The result is null for empty or malformed input; otherwise it is whatever
        // getContentValuesAL returns for the query.
        return contentValuesArrayList;
    }
}
