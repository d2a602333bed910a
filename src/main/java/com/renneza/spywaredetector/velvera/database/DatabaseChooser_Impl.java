/*
 * Implements the abstract Room database. Method e builds the open helper with a schema check on
 * the UserApp and Signature tables, and d passes both table names to a p_2. f and g report no
 * automatic migrations, h maps each DAO to an empty list, and the two DAO getters create their
 * implementations lazily under a lock.
 */
package com.renneza.spywaredetector.velvera.database;

import a1.f_2;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y0.p_2;

public final class DatabaseChooser_Impl extends DatabaseChooser {

    /**
     * Volatile so the unlocked first read in each getter sees a DAO fully built by another thread.
     */
    public volatile userapps.UserAppDao _userAppDao;
    public volatile signatures.SignatureDao _signatureDao;

    @Override
    public b1.b_2 e(DatabaseConfiguration _configuration) {
        // The delegate's version 1 matches the version in the @Database annotation.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(_configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public RoomOpenHelper.ValidationResult a(final b1.a_2 _db) {
                // The four expected UserApp columns and their types must equal exactly what f_2.a
                // returns for the open database, with no foreign keys or indices expected.
                final HashMap<String, f_2.a_2> _columnsUserApp = new HashMap<String, f_2.a_2>(4);
                _columnsUserApp.put("package_name", new f_2.a_2("package_name", "TEXT", true, 1, null, 1));
                _columnsUserApp.put("package_sha1", new f_2.a_2("package_sha1", "TEXT", false, 0, null, 1));
                _columnsUserApp.put("package_sha256", new f_2.a_2("package_sha256", "TEXT", false, 0, null, 1));
                _columnsUserApp.put("last_update", new f_2.a_2("last_update", "INTEGER", true, 0, null, 1));
                final HashSet<f_2.b_2> _foreignKeysUserApp = new HashSet<f_2.b_2>(0);
                final HashSet<f_2.d_2> _indicesUserApp = new HashSet<f_2.d_2>(0);
                final f_2 _infoUserApp = new f_2("UserApp", _columnsUserApp, _foreignKeysUserApp, _indicesUserApp);
                final f_2 _existingUserApp = f_2.a(_db, "UserApp");
                // A UserApp mismatch returns a failed result at once, naming the expected and
                // found descriptions, and Signature is not checked.
                if (!_infoUserApp.equals(_existingUserApp)) {
                    return new RoomOpenHelper.ValidationResult(false, "UserApp(com.renneza.spywaredetector.velvera.database.userapps.UserApp).\n"
                            + " Expected:\n" + _infoUserApp + "\n"
                            + " Found:\n" + _existingUserApp);
                }
                // Signature is checked the same way against two columns, sha256 and malware.
                final HashMap<String, f_2.a_2> _columnsSignature = new HashMap<String, f_2.a_2>(2);
                _columnsSignature.put("sha256", new f_2.a_2("sha256", "TEXT", true, 1, null, 1));
                _columnsSignature.put("malware", new f_2.a_2("malware", "TEXT", false, 0, null, 1));
                final HashSet<f_2.b_2> _foreignKeysSignature = new HashSet<f_2.b_2>(0);
                final HashSet<f_2.d_2> _indicesSignature = new HashSet<f_2.d_2>(0);
                final f_2 _infoSignature = new f_2("Signature", _columnsSignature, _foreignKeysSignature, _indicesSignature);
                final f_2 _existingSignature = f_2.a(_db, "Signature");
                if (!_infoSignature.equals(_existingSignature)) {
                    return new RoomOpenHelper.ValidationResult(false, "Signature(com.renneza.spywaredetector.velvera.database.signatures.Signature).\n"
                            + " Expected:\n" + _infoSignature + "\n"
                            + " Found:\n" + _existingSignature);
                }
                // Reached only when both tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b3bab3f814a60a3ad027add97b23be8c", "0da5acff2e097997834cd9fc67562768");
        final Context _context = _configuration.b;
        final String _name = _configuration.c;
        // A null context is rejected before any helper is built.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // the configured factory has to be the framework one
        final c1.c_2 _factory = (c1.c_2) _configuration.a;
        return new c1.b_2(_context, _name, _openCallback, false);
    }

    @Override
    public p_2 d() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new p_2(this, _shadowTablesMap, _viewTables, new String[]{"UserApp","Signature"});
    }

    @Override
    public List<z0.b_2> f(final Map<Class<? extends z0.a_2>, z0.a_2> autoMigrationSpecsMap) {
        // No automatic migrations exist, so the list is empty whatever map is passed.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends z0.a_2>> g() {
        final HashSet<Class<? extends z0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends z0.a_2>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> h() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Neither DAO uses a type converter, so each maps to an empty list.
        _typeConvertersMap.put(userapps.UserAppDao.class, Collections.emptyList());
        _typeConvertersMap.put(signatures.SignatureDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public signatures.SignatureDao signatureDao() {
        // The fast path returns without locking once the DAO exists; the check repeated inside the
        // lock stops two threads from each creating one.
        if (_signatureDao != null) {
            return _signatureDao;
        } else {
            synchronized(this) {
                if(_signatureDao == null) {
                    _signatureDao = new signatures.SignatureDao_Impl(this);
                }
                return _signatureDao;
            }
        }
    }

    @Override
    public userapps.UserAppDao userAppDao() {
        if (_userAppDao != null) {
            return _userAppDao;
        } else {
            synchronized(this) {
                if(_userAppDao == null) {
                    _userAppDao = new userapps.UserAppDao_Impl(this);
                }
                return _userAppDao;
            }
        }
    }
}
