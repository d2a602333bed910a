/*
 * Room access to the Signature table, whose sha256 column holds either an APK hash or a package
 * name as the key. insert overwrites a conflicting row. findMalware returns one row whose key
 * equals either argument, or null when none does, and only one row even if both keys match. The
 * two delete methods run the same statement, one taking an array and one a list.
 */
package signatures;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;


@Dao
public interface SignatureDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MalwareSignature signature);

    @Query("SELECT * FROM Signature")
    List<MalwareSignature> getAll();

    /** A signature is keyed by the package name or by the APK's SHA-256. */
    @Query("SELECT * FROM Signature WHERE sha256 IN (:packageName, :hash) LIMIT 1")
    MalwareSignature findMalware(String packageName, String hash);

    /** Deletes the removed keys. */
    @Query("DELETE FROM Signature WHERE sha256 IN (:keys)")
    void deleteKeys(String[] keys);

    /** Deletes the removed keys. */
    @Query("DELETE FROM Signature WHERE sha256 IN (:keys)")
    void deleteKeyList(List<String> keys);
}
