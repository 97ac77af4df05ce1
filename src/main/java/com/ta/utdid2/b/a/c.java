/*
 * Keeps one named set of keys in the app's SharedPreferences (a) alongside a second store, a_6,
 * which is opened through d in a folder under the external storage directory. The constructor
 * reads the storage state into h and g_3, opens the folder, and compares the stamps each side
 * holds under "t", or under "t2" when i is set, to decide which side's entries overwrite the
 * other. putString and remove stage changes through prepareEditors into a_7 and, when storage is
 * writable, into a_8. Nothing is saved until commit, which stamps "t" unless i is set, commits
 * both sides, and opens a_6 late if storage was mounted only after construction. getString reads a
 * first and falls back to a_6.
 */
package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.a.a.g;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class c {
    public boolean f = false;
    /**
     * True when the storage state is "mounted" or "mounted_ro". Together with h, it decides
     * whether the constructor tries to open the folder.
     */
    public boolean g_3 = false;
    /**
     * True only when the state is "mounted". prepareEditors creates a_8 only when this is set, so
     * on read-only storage only the preferences receive staged changes.
     */
    public boolean h = false;
    public String b = "";
    public String c = "";
    /**
     * The preferences are named by b. They are opened again after every copy into them and after
     * each commit, so that reads see the stored state.
     */
    public SharedPreferences a;
    /**
     * Obtained from a_6.a() and kept for later calls. putString and remove feed it, and commit
     * saves it.
     */
    public b_2.a_2 a_8;
    /**
     * Created lazily by prepareEditors and shared by all putString and remove calls until commit.
     */
    public SharedPreferences.Editor a_7;
    public b_2 a_6;
    /**
     * Holds the d built on the folder path. openStorage sets it, and the code uses it to open a_6
     * again by name b after each change.
     */
    public d a_9;
    /**
     * When set, the stores are matched using "t2" instead of "t", commit stops writing "t", and a
     * late-opened a_6 overwrites the preferences instead of the other way round.
     */
    public boolean i = false;
    public Context mContext;

    /**
     * All the matching work happens once, here. With a null context, a stays null and sysTime
     * stays 0, and the folder is never opened because the condition below needs a non-null
     * context.
     */
    public c(Context context, String dirName, String prefName, boolean flag, boolean useSecondTimestamp) {
        this.a = null;
        this.a_6 = null;
        this.a_7 = null;
        this.f = false;
        this.a_8 = null;
        this.b = "";
        this.c = "";
        this.g_3 = false;
        this.h = false;
        this.mContext = null;
        this.a_9 = null;
        this.i = false;
        this.f = flag;
        this.i = useSecondTimestamp;
        this.b = prefName;
        this.c = dirName;
        this.mContext = context;
        long sysTime = 0L;
        long extTime = 0L;
        if(this.mContext != null) {
            this.a = context.getSharedPreferences(prefName, 0);
            sysTime = this.a.getLong("t", 0L);
        }

        String storageState = null;

        try {
            storageState = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sorts the storage state into the flags. Any state other than the two mounted ones,
        // including one for which g.a_6 holds, clears both h and g_3.
        if(!g.a_6(storageState)) {
            if(storageState.equals("mounted")) {
                this.h = true;
                this.g_3 = true;
            } else if(storageState.equals("mounted_ro")) {
                this.h = false;
                this.g_3 = true;
            } else {
                this.h = false;
                this.g_3 = false;
            }
        } else {
            this.h = false;
            this.g_3 = false;
        }

        // Bring the internal and the external copy in line using their stored timestamps
        if((this.g_3 || this.h) && context != null && !g.a_6(dirName) && null != (this.a_9 = this.openStorage(dirName))) {
            try {
                this.a_6 = this.a_9.a(prefName, 0);
                extTime = this.a_6.getLong("t", 0L);
                boolean copiedToExt = false;
                boolean copiedToSp = false;
                // Without i, the side with the larger "t" wins. For example, sys 500 and ext 300
                // copy the preferences out, sys 300 and ext 500 copy a_6 in, and a tie copies the
                // preferences out. After each copy the side that was written is opened again.
                if(!useSecondTimestamp) {
                    if(sysTime > extTime) {
                        this.copyToExternal(this.a, this.a_6);
                        this.a_6 = this.a_9.a(prefName, 0);
                    } else if(sysTime < extTime) {
                        this.copyToPrefs(this.a_6, this.a);
                        this.a = context.getSharedPreferences(prefName, 0);
                    } else if(sysTime == extTime) {
                        this.copyToExternal(this.a, this.a_6);
                        this.a_6 = this.a_9.a(prefName, 0);
                    }
                } else {
                    // With i, the stamps compared are "t2" and the smaller nonzero one wins. For
                    // example, sys 100 and ext 200 copy the preferences to a_6, while sys 200 and
                    // ext 100 copy a_6 into the preferences.
                    sysTime = this.a.getLong("t2", 0L);
                    extTime = this.a_6.getLong("t2", 0L);
                    if(sysTime < extTime && sysTime > 0L) {
                        this.copyToExternal(this.a, this.a_6);
                        this.a_6 = this.a_9.a(prefName, 0);
                    } else if(sysTime > extTime && extTime > 0L) {
                        this.copyToPrefs(this.a_6, this.a);
                        this.a = context.getSharedPreferences(prefName, 0);
                    } else {
                        // When one stamp is 0, the side with a nonzero stamp is copied onto the
                        // empty one. The two flags keep the tie rule below from copying a second
                        // time.
                        if(sysTime == 0L && extTime > 0L) {
                            this.copyToPrefs(this.a_6, this.a);
                            this.a = context.getSharedPreferences(prefName, 0);
                            copiedToSp = true;
                        }

                        if(extTime == 0L && sysTime > 0L) {
                            this.copyToExternal(this.a, this.a_6);
                            this.a_6 = this.a_9.a(prefName, 0);
                            copiedToExt = true;
                        }

                        if(!copiedToExt && !copiedToSp && sysTime == extTime) {
                            this.copyToExternal(this.a, this.a_6);
                            this.a_6 = this.a_9.a(prefName, 0);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Compares the stamp values read before any copy. If they differed, or both were 0, now is
        // written as "t2" on both sides. For example, on first use both are 0 and both receive the
        // same time.
        if(sysTime != extTime || sysTime == 0L && extTime == 0L) {
            long now = System.currentTimeMillis();
            // With i set, "t2" is written only when both sides were 0, so a "t2" that is already
            // stored is never replaced here.
            if(!this.i || this.i && sysTime == 0L && extTime == 0L) {
                if(this.a != null) {
                    SharedPreferences.Editor editor = this.a.edit();
                    editor.putLong("t2", now);
                    editor.commit();
                }

                try {
                    if(this.a_6 != null) {
                        b_2.a_2 extEditor = this.a_6.a();
                        extEditor.a("t2", now);
                        extEditor.commit();
                    }
                } catch (Exception ignored) {
                }
            }
        }

    }

    // Opens the storage for the given folder on external storage
    private d openStorage(String dirName) {
        File dir = this.getExternalDir(dirName);
        // Caches the new d in a_9 as well as returning it. If the storage directory is null, it
        // returns null and leaves a_9 unchanged.
        return dir != null?(this.a_9 = new d(dir.getAbsolutePath())):null;
    }

    // Returns the folder on external storage, creating it if missing
    private File getExternalDir(String dirName) {
        File sd = Environment.getExternalStorageDirectory();
        if(sd != null) {
            // The path is built as the storage root, then the separator, then dirName. Missing
            // parent folders are created too.
            File dir = new File(String.format("%s%s%s", sd.getAbsolutePath(), File.separator, dirName));
            if(!dir.exists()) {
                dir.mkdirs();
            }

            return dir;
        } else {
            return null;
        }
    }

    // Copies all shared preference values into the external copy
    private void copyToExternal(SharedPreferences prefs, b_2 extPrefs) {
        // Only String, Integer, Long, Float and Boolean values are carried over, and any other
        // value type is skipped. A failing commit is swallowed, so the caller cannot tell it
        // failed.
        if(prefs != null && extPrefs != null) {
            b_2.a_2 editor = extPrefs.a();
            if(editor != null) {
                editor.b();
                Map map = prefs.getAll();
                Iterator entries = map.entrySet().iterator();

                while(entries.hasNext()) {
                    Entry entry = (Entry)entries.next();
                    String key = (String)entry.getKey();
                    Object value = entry.getValue();
                    if(value instanceof String) {
                        editor.a(key, (String)value);
                    } else if(value instanceof Integer) {
                        editor.a(key, ((Integer)value).intValue());
                    } else if(value instanceof Long) {
                        editor.a(key, ((Long)value).longValue());
                    } else if(value instanceof Float) {
                        editor.a(key, ((Float)value).floatValue());
                    } else if(value instanceof Boolean) {
                        editor.a(key, ((Boolean)value).booleanValue());
                    }
                }

                try {
                    editor.commit();
                } catch (Exception ignored) {
                }

            }
        }
    }

    // Replaces the shared preferences with the values of the external copy
    private void copyToPrefs(b_2 extPrefs, SharedPreferences prefs) {
        if(extPrefs != null && prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                // The preferences are cleared first, so any key that a_6 lacks is removed and the
                // preferences end up holding exactly the five supported types from a_6.
                editor.clear();
                Map map = extPrefs.getAll();
                Iterator entries = map.entrySet().iterator();

                while(entries.hasNext()) {
                    Entry entry = (Entry)entries.next();
                    String key = (String)entry.getKey();
                    Object value = entry.getValue();
                    if(value instanceof String) {
                        editor.putString(key, (String)value);
                    } else if(value instanceof Integer) {
                        editor.putInt(key, ((Integer)value).intValue());
                    } else if(value instanceof Long) {
                        editor.putLong(key, ((Long)value).longValue());
                    } else if(value instanceof Float) {
                        editor.putFloat(key, ((Float)value).floatValue());
                    } else if(value instanceof Boolean) {
                        editor.putBoolean(key, ((Boolean)value).booleanValue());
                    }
                }

                editor.commit();
            }
        }
    }

    private void prepareEditors() {
        if(this.a_7 == null && this.a != null) {
            this.a_7 = this.a.edit();
        }

        // When storage is not writable, a_8 stays null, so putString and remove change only the
        // preferences.
        if(this.h && this.a_8 == null && this.a_6 != null) {
            this.a_8 = this.a_6.a();
        }

        // This can trigger a full commit in the middle of a put, which saves earlier staged edits
        // before the new one is added.
        this.checkExternalCopy();
    }

    /**
     * Returns the result of a_6.b(). When that is false, commit runs first. A null a_6 returns
     * false and commits nothing.
     */
    private boolean checkExternalCopy() {
        if(this.a_6 != null) {
            boolean ok = this.a_6.b();
            if(!ok) {
                this.commit();
            }

            return ok;
        } else {
            return false;
        }
    }

    public boolean commit() {
        boolean success = true;
        long now = System.currentTimeMillis();
        if(this.a_7 != null) {
            // The preferences are stamped with the time of this commit, for example "t" =
            // 1700000000000. The next constructor compares that stamp against a_6.
            if(!this.i) {
                if(this.a != null) {
                    this.a_7.putLong("t", now);
                }
            }

            // A preference commit that fails only sets the result to false. The a_6 side is still
            // attempted afterwards.
            if(!this.a_7.commit()) {
                success = false;
            }
        }

        if(this.a != null && this.mContext != null) {
            this.a = this.mContext.getSharedPreferences(this.b, 0);
        }

        String storageState = null;

        try {
            storageState = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!g.a_6(storageState)) {
            if(storageState.equals("mounted")) {
                // If storage became mounted after construction, a_6 is opened now. Without i the
                // preferences are copied into it; with i, a_6 overwrites the preferences.
                if(this.a_6 == null) {
                    d storage = this.openStorage(this.c);
                    if(storage != null) {
                        this.a_6 = storage.a(this.b, 0);
                        if(!this.i) {
                            this.copyToExternal(this.a, this.a_6);
                        } else {
                            this.copyToPrefs(this.a_6, this.a);
                        }

                        // a_8 was null before this point, because prepareEditors builds it only
                        // from a non-null a_6, so no staged writes are lost here.
                        this.a_8 = this.a_6.a();
                    }
                } else {
                    try {
                        // A false return or any exception from a_8.commit marks the whole commit
                        // as failed.
                        if(this.a_8 != null && !this.a_8.commit()) {
                            success = false;
                        }
                    } catch (Exception e) {
                        success = false;
                    }
                }
            }

            if(storageState.equals("mounted") || storageState.equals("mounted_ro") && this.a_6 != null) {
                try {
                    if(this.a_9 != null) {
                        // a_6 is opened again from a_9 so that later getString calls see what was
                        // just committed.
                        this.a_6 = this.a_9.a(this.b, 0);
                    }
                } catch (Exception ignored) {
                }
            }
        }

        return success;
    }

    public String getString(String key) {
        this.checkExternalCopy();
        if(this.a != null) {
            String val = this.a.getString(key, "");
            // If g.a_6 holds for the preference value, the lookup falls through to a_6. When a_6
            // is null as well, the result is "".
            if(!g.a_6(val)) {
                return val;
            }
        }

        return this.a_6 != null?this.a_6.getString(key, ""):"";
    }

    public void putString(String key, String value) {
        // The key "t" is refused because commit writes its stamp there, as are keys for which
        // g.a_6 holds.
        if(!g.a_6(key) && !key.equals("t")) {
            this.prepareEditors();
            if(this.a_7 != null) {
                this.a_7.putString(key, value);
            }

            if(this.a_8 != null) {
                this.a_8.a(key, value);
            }

        }
    }

    public void remove(String key) {
        // Follows the same key rules as putString. The removal is staged in both editors and takes
        // effect only at commit.
        if(!g.a_6(key) && !key.equals("t")) {
            this.prepareEditors();
            if(this.a_7 != null) {
                this.a_7.remove(key);
            }

            if(this.a_8 != null) {
                this.a_8.a(key);
            }

        }
    }
}
