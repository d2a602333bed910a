/*
 * Builds the concrete database behind DatabaseChooser. f assembles an open callback that creates,
 * drops, opens and validates the UserApp and Signature tables, then wraps it with the
 * configuration's context and name. e names those two tables, with no shadow tables or views. Each
 * DAO getter lazily builds one implementation per database object, using double-checked locking on
 * this with a volatile field, so all callers get the same instance.
 */
package com.renneza.spywaredetector.database;

import android.content.Context;

import b.p.f_2;
import b.p.h;

import com.renneza.spywaredetector.database.signatures.SignatureDao;
import com.renneza.spywaredetector.database.signatures.SignatureDao_Impl;
import com.renneza.spywaredetector.database.userapps.UserAppDao;
import com.renneza.spywaredetector.database.userapps.UserAppDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseChooser_Impl extends DatabaseChooser {
    public volatile UserAppDao _userAppDao;

    public volatile SignatureDao _signatureDao;

 @Override
  public b.r.a.c_2 f(b.p.a_2 configuration) {
    final h _openCallback = new h(configuration, new h.a_2(1) {
      @Override
      public void a(b.r.a.b_2 _db) {
        // Every SQL statement here goes through the b field of this cast, so a b.r.a.b_2 of any
        // other class would throw ClassCastException.
        final b.r.a.f.a_2 _database = (b.r.a.f.a_2) _db;
        // package_name is the primary key, so each package has at most one row; last_update may
        // not be null, while both hash columns may.
        _database.b.execSQL("CREATE TABLE IF NOT EXISTS `UserApp` (`package_name` TEXT NOT NULL, `package_sha1` TEXT, `package_sha256` TEXT, `last_update` INTEGER NOT NULL, PRIMARY KEY(`package_name`))");
        // Keyed by sha256, so each hash appears at most once; malware may be null.
        _database.b.execSQL("CREATE TABLE IF NOT EXISTS `Signature` (`sha256` TEXT NOT NULL, `malware` TEXT, PRIMARY KEY(`sha256`))");
        _database.b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with id 42, overwriting any earlier value instead
        // of failing on the key. The string written is the same as the first of the two strings
        // passed after this callback.
        _database.b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b3bab3f814a60a3ad027add97b23be8c')");
      }

      @Override
      public void b(b.r.a.b_2 _db) {
        final b.r.a.f.a_2 _database = (b.r.a.f.a_2) _db;
        // IF EXISTS lets this run on a database where the tables are missing; room_master_table is
        // left untouched.
        _database.b.execSQL("DROP TABLE IF EXISTS `UserApp`");
        _database.b.execSQL("DROP TABLE IF EXISTS `Signature`");
      }

      @Override
      public void c(b.r.a.b_2 _db) {
      }

      @Override
      public void d(b.r.a.b_2 _db) {
        // The opened handle is stored in the inherited field a before i is called with it, so the
        // field is set when i runs.
        DatabaseChooser_Impl.this.a = _db;
        DatabaseChooser_Impl.this.i(_db);
      }

      @Override
      public void f(b.r.a.b_2 _db) {
        b.p.m.b_2.a(_db);
      }

      @Override
      public void e(b.r.a.b_2 _db) {
      }

      @Override
      public h.b_2 g(b.r.a.b_2 _db) {
        // Each entry gives the column name, its type, whether it is NOT NULL, and its primary-key
        // position: 1 for package_name, 0 for the rest. This matches the CREATE TABLE statement
        // for UserApp.
        final HashMap<String, b.p.m.c_2.a_2> _columnsUserApp = new HashMap<String, b.p.m.c_2.a_2>(4);
        _columnsUserApp.put("package_name", new b.p.m.c_2.a_2("package_name", "TEXT", true, 1, null, 1));
        _columnsUserApp.put("package_sha1", new b.p.m.c_2.a_2("package_sha1", "TEXT", false, 0, null, 1));
        _columnsUserApp.put("package_sha256", new b.p.m.c_2.a_2("package_sha256", "TEXT", false, 0, null, 1));
        _columnsUserApp.put("last_update", new b.p.m.c_2.a_2("last_update", "INTEGER", true, 0, null, 1));
        final HashSet<b.p.m.c_2.b_2> _foreignKeysUserApp = new HashSet<b.p.m.c_2.b_2>(0);
        final HashSet<b.p.m.c_2.d_2> _indicesUserApp = new HashSet<b.p.m.c_2.d_2>(0);
        final b.p.m.c_2 _infoUserApp = new b.p.m.c_2("UserApp", _columnsUserApp, _foreignKeysUserApp, _indicesUserApp);
        // Reads the UserApp table as it exists now. On any mismatch, a failed result carrying both
        // descriptions is returned, and the Signature check never runs.
        final b.p.m.c_2 _existingUserApp = b.p.m.c_2.a(_db, "UserApp");
        if (! _infoUserApp.equals(_existingUserApp)) {
          return new h.b_2(false, "UserApp(com.renneza.spywaredetector.database.userapps.UserApp).\n"
                  + " Expected:\n" + _infoUserApp + "\n"
                  + " Found:\n" + _existingUserApp);
        }
        // This is the same check for Signature, where sha256 is the single primary-key column and
        // is NOT NULL.
        final HashMap<String, b.p.m.c_2.a_2> _columnsSignature = new HashMap<String, b.p.m.c_2.a_2>(2);
        _columnsSignature.put("sha256", new b.p.m.c_2.a_2("sha256", "TEXT", true, 1, null, 1));
        _columnsSignature.put("malware", new b.p.m.c_2.a_2("malware", "TEXT", false, 0, null, 1));
        final HashSet<b.p.m.c_2.b_2> _foreignKeysSignature = new HashSet<b.p.m.c_2.b_2>(0);
        final HashSet<b.p.m.c_2.d_2> _indicesSignature = new HashSet<b.p.m.c_2.d_2>(0);
        final b.p.m.c_2 _infoSignature = new b.p.m.c_2("Signature", _columnsSignature, _foreignKeysSignature, _indicesSignature);
        final b.p.m.c_2 _existingSignature = b.p.m.c_2.a(_db, "Signature");
        if (! _infoSignature.equals(_existingSignature)) {
          return new h.b_2(false, "Signature(com.renneza.spywaredetector.database.signatures.Signature).\n"
                  + " Expected:\n" + _infoSignature + "\n"
                  + " Found:\n" + _existingSignature);
        }
        // Reached only when both tables match their expected descriptions.
        return new h.b_2(true, null);
      }
    }, "b3bab3f814a60a3ad027add97b23be8c", "0da5acff2e097997834cd9fc67562768");
    final Context _context = configuration.b;
    final String _name = configuration.c;
    // The context is checked only after the callback is built, but still before any helper object
    // is created from it.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    return new b.r.a.f.c_2(_context, _name, _openCallback);
  }

  @Override
  public f_2 e() {
    // Both maps are empty, so no shadow tables or views are involved.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new f_2(this, _shadowTablesMap, _viewTables, "UserApp","Signature");
  }

  @Override
  public UserAppDao getUserAppDao() {
    // This fast path reads the volatile field without locking. The second null check inside
    // synchronized stops two threads that both saw null from each building a DAO.
    if (_userAppDao != null) {
      return _userAppDao;
    } else {
      synchronized(this) {
        if(_userAppDao == null) {
          _userAppDao = new UserAppDao_Impl(this);
        }
        return _userAppDao;
      }
    }
  }

  @Override
  public SignatureDao getSignatureDao() {
    // Same double-checked pattern as getUserAppDao, sharing the lock on this.
    if (_signatureDao != null) {
      return _signatureDao;
    } else {
      synchronized(this) {
        if(_signatureDao == null) {
          _signatureDao = new SignatureDao_Impl(this);
        }
        return _signatureDao;
      }
    }
  }
}
