/*
 * Declares the Room database for eleven entity tables and exposes one abstract DAO accessor per
 * data area, each implemented in AppDatabase_Impl. Callers go through getDatabase, which builds
 * the single shared instance on the first call and returns it afterwards. Each DAO accessor on
 * that instance then returns the same DAO object every time. The schema is version 1 with no
 * exported schema file, and the @TypeConverters annotation makes PurchaseTypeConverter available
 * to every DAO and entity.
 */
package com.daltetia.greece.utils;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.daltetia.greece.interfaces.ChapterDao;
import com.daltetia.greece.interfaces.CourseHomeDao;
import com.daltetia.greece.interfaces.DownloadDao;
import com.daltetia.greece.interfaces.FeatureDao;
import com.daltetia.greece.interfaces.LessionHomeDao;
import com.daltetia.greece.interfaces.MeditationDao;
import com.daltetia.greece.interfaces.MeditationPlayedDao;
import com.daltetia.greece.interfaces.MeditationStateDao;
import com.daltetia.greece.interfaces.PurchaseDao;
import com.daltetia.greece.interfaces.PurchaseModelDao;
import com.daltetia.greece.interfaces.SleepDao;
import com.daltetia.greece.model.CachedPurchase;
import com.daltetia.greece.model.ChapterModel;
import com.daltetia.greece.model.CourseHomeModel;
import com.daltetia.greece.model.DownloadFileModel;
import com.daltetia.greece.model.FeaturedModel;
import com.daltetia.greece.model.LessonHomeModel;
import com.daltetia.greece.model.MeditationModel;
import com.daltetia.greece.model.MeditationPlayedModel;
import com.daltetia.greece.model.MeditationStateModel;
import com.daltetia.greece.model.PurchaseModel;
import com.daltetia.greece.model.PurchaseTypeConverter;
import com.daltetia.greece.model.SleepModel;

/**
 * The app's local database. Its implementation is AppDatabase_Impl in this package.
 */
@Database(entities = {ChapterModel.class, CourseHomeModel.class, DownloadFileModel.class, FeaturedModel.class,
        LessonHomeModel.class, MeditationModel.class, MeditationPlayedModel.class, MeditationStateModel.class,
        CachedPurchase.class, PurchaseModel.class, SleepModel.class}, version = 1, exportSchema = false)
@TypeConverters(PurchaseTypeConverter.class)
public abstract class AppDatabase extends RoomDatabase {
    // Marked volatile so the unlocked null check in getDatabase sees a fully built instance that
    // another thread has published.
    private static volatile AppDatabase INSTANCE;

    // Each accessor below is implemented in AppDatabase_Impl, which builds its DAO on the first
    // call and returns that same object afterwards.
    public abstract ChapterDao chapterDao();

    public abstract CourseHomeDao courseHomeDao();

    public abstract DownloadDao downloadDao();

    public abstract FeatureDao featureDao();

    public abstract LessionHomeDao lessionHomeDao();

    public abstract MeditationDao meditationDao();

    public abstract MeditationPlayedDao meditationPlayedDao();

    public abstract MeditationStateDao meditationStateDao();

    public abstract PurchaseDao purchaseDao();

    public abstract PurchaseModelDao purchaseModelDao();

    public abstract SleepDao sleepDao();

    /**
     * The one instance for the process. The app queries it on the UI thread.
     */
    public static AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            // Two threads can both pass the first check. Locking on the class and checking again
            // lets only one of them build the database.
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    // Uses the application context so the database does not hold on to the
                    // Activity or Service passed in. allowMainThreadQueries turns off Room's check
                    // that would otherwise throw on UI-thread queries.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_database")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
