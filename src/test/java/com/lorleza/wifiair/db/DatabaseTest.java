/*
 * Checks DatabaseHelper's schema, the version-name row kept by CommonUtils and BaseDao, and
 * CommonUtils' decoding of stored text. Stored text is Base64 with '#' fillers inserted at set
 * positions, and decoding deletes them again before reading it. The hide helper builds such
 * values, and savePhone writes one straight into the M_P table, so the decoding paths are tested
 * without the code that usually writes them.
 */
package com.lorleza.wifiair.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.lorleza.wifiair.TestSupport;
import com.lorleza.wifiair.utils.CommonUtils;
import com.lorleza.wifiair.vo.StringPairVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void tablesExistAndTheVersionNameKeepsTheNegotiateFlag() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        for (String table : new String[] {"WifiAir_Base", "WifiAir_M_P", "WifiAir_Big_Scene",
                "WifiAir_Small_Scene", "WifiAir_File_Download"}) {
            // sqlite_master has one row per table, so a count of 1 means the table exists.
            assertEquals(table, 1, DatabaseUtils.longForQuery(db,
                    "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {table}));
        }

        // A fresh database has no stored version name.
        assertNull(CommonUtils.getStoredVersionName());
        CommonUtils.saveVersionName(RuntimeEnvironment.getApplication());
        // Saving twice still leaves one base row, so the second save does not add another.
        CommonUtils.saveVersionName(RuntimeEnvironment.getApplication());
        assertEquals("1.0", CommonUtils.getStoredVersionName());
        assertEquals(1, DatabaseUtils.queryNumEntries(db, BaseTableSchema.TABLE_NAME));

        // What the splash screen stores after a successful negotiation.
        StringPairVo flag = new StringPairVo();
        flag.value = "Y";
        // update changes one row. The key stays the version name, and only the flag becomes "Y".
        assertEquals(1, BaseDao.update(flag));
        StringPairVo base = BaseDao.queryBase();
        assertEquals("1.0", base.key);
        assertEquals("Y", base.value);
    }

    @Test
    public void savedPhoneComesBackDecoded() {
        savePhone("13812345678");
        assertEquals("13812345678", CommonUtils.getSavedPhone());
    }

    @Test
    public void invalidSavedPhoneGivesNull() {
        // The decoder gives null when the decoded value is not a valid phone number.
        savePhone("12345678901");
        assertNull(CommonUtils.getSavedPhone());
    }

    @Test
    public void shortTextsLoseFillersAtTheirOwnPositions() {
        // For example, "ab" encodes to "YWI=", and hide gives "Y#WI=". Decoding deletes the '#' at
        // 1 to get "ab" back.
        assertEquals("ab", CommonUtils.decodeBase64Text(hide("ab", 1)));
        assertEquals("hotspot!!", CommonUtils.decodeBase64Text(hide("hotspot!!", 5, 3, 1)));
    }

    private static void savePhone(String phone) {
        // An 11-digit phone encodes to 16 Base64 characters. Inserting at 15, then 13, then 11
        // moves the earlier fillers to 17 and 14, and the decoder deletes at 11, 13, 15 to undo
        // them.
        String stored = hide(phone, 15, 13, 11);
        ContentValues row = new ContentValues();
        row.put(MPTableSchema.ID, "1");
        // Both columns get the same encoded value.
        row.put(MPTableSchema.MODULE, stored);
        row.put(MPTableSchema.PARAMETER, stored);
        DatabaseHelper.getInstance().getDatabase().insertOrThrow(MPTableSchema.TABLE_NAME, null, row);
    }

    /** Base64 of the text with a filler put in at each position in turn (the decoder deletes them in reverse). */
    private static String hide(String text, int... positions) {
        StringBuilder encoded = new StringBuilder(Base64.encodeToString(text.getBytes(), Base64.NO_WRAP));
        for (int position : positions) {
            // Each insert shifts the fillers already inserted at or after its position one place
            // right. That is why the decoder must delete them in the reverse order.
            encoded.insert(position, '#');
        }
        return encoded.toString();
    }
}
