/*
 * Room queries over UserApp. The Since variants keep only rows whose last_update is strictly
 * greater than the bound: with a bound of 5000, apps updated at 4000 and 6000 give only the
 * second, and an app updated at exactly 5000 is left out. findByPackageName returns null when no
 * row exists.
 */
package userapps;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface UserAppDao {
    @Query("SELECT * FROM UserApp WHERE package_name = :packageName LIMIT 1")
    UserApp findByPackageName(String packageName);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(UserApp... userApps);

    @Update
    void update(UserApp... userApps);

    @Query("DELETE FROM UserApp WHERE package_name = :packageName")
    void deleteByPackageName(String packageName);

    @Query("SELECT package_sha256 FROM UserApp")
    List<String> getAllShas();

    @Query("SELECT package_sha256 FROM UserApp WHERE last_update > :since")
    List<String> getShasSince(long since);

    @Query("SELECT package_name FROM UserApp")
    List<String> getAllPackages();

    @Query("SELECT package_name FROM UserApp WHERE last_update > :since")
    List<String> getPackagesSince(long since);
}
