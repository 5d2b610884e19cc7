/*
 * Stand-in for the Android TV system parts the home-screen channels use (not the real TV provider): the TV
 * provider (authority android.media.tv: channels, preview programs, channel logos) kept in an in-memory SQLite
 * database, and the tv_input system service, whose requestChannelBrowsable marks the channel browsable as the
 * system does once the channel is allowed on the home screen. Robolectric has neither; install() gives both.
 */
package com.android.tv.torroza.host.tv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Proxy;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

public class TvProviderStandIn extends ContentProvider {
    private static TvProviderStandIn installed;
    private SQLiteDatabase db;

    /** Registers the provider and the tv_input service for this run; returns the provider. */
    @SuppressWarnings("unchecked")
    public static TvProviderStandIn install() throws ClassNotFoundException {
        installed = Robolectric.setupContentProvider(TvProviderStandIn.class, TvContract.AUTHORITY);
        Class<? extends IInterface> api = (Class<? extends IInterface>) Class.forName("android.media.tv.ITvInputManager");
        Object tvInput = Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            if (method.getName().equals("requestChannelBrowsable")) {
                ContentValues browsable = new ContentValues();
                browsable.put(TvContract.Channels.COLUMN_BROWSABLE, 1);
                installed.update((Uri) args[0], browsable, null, null);
            }
            Class<?> type = method.getReturnType();
            if (type == boolean.class) {
                return false;
            }
            if (type == java.util.List.class) {
                return new java.util.ArrayList<>();   // no TV inputs
            }
            return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
        });
        ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, api, (IInterface) tvInput);
        return installed;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, type TEXT,"
                + " display_name TEXT, description TEXT, app_link_intent_uri TEXT, browsable INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE preview_program (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT,"
                + " channel_id INTEGER, type INTEGER, title TEXT, short_description TEXT, poster_art_uri TEXT,"
                + " intent_uri TEXT)");
        return true;
    }

    /** content://android.media.tv/{channel|preview_program}[/id]: the table, and the row id when there is one. */
    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!table.equals("channel") && !table.equals("preview_program")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put("package_name", getContext().getPackageName());
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** content://android.media.tv/channel/{id}/logo: the channel's logo, a file in the app's cache. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        if (path.size() != 3 || !path.get(0).equals("channel") || !path.get(2).equals("logo")) {
            throw new FileNotFoundException(uri.toString());
        }
        File logo = new File(getContext().getCacheDir(), "tv-channel-logo-" + path.get(1) + ".png");
        return ParcelFileDescriptor.open(logo, ParcelFileDescriptor.parseMode(mode));
    }
}
