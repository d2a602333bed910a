/*
 * Room entity for an installed app, keyed by package name, so a second insert for the same package
 * replaces the first. The constructor sets only the key and the update time. hash and packageSha1
 * stay null until assigned, and installer is never stored.
 */
package userapps;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * An installed app as stored in the UserApp table: the SHA-256 of its APK and its last update time.
 */
@Entity(tableName = "UserApp")
public class UserApp {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "package_name")
    public String packageName;

    @ColumnInfo(name = "package_sha1")
    public String packageSha1;

    @ColumnInfo(name = "package_sha256")
    public String hash;

    @ColumnInfo(name = "last_update")
    public long lastUpdate;

    @Ignore
    public String installer;

    public UserApp(@NonNull String packageName, long lastUpdate) {
        this.packageName = packageName;
        this.lastUpdate = lastUpdate;
    }
}
