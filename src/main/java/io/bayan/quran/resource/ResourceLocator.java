/*
 * Maps entities, products and media to on-disk locations: databases, book files, videos, images
 * and fonts. Most paths append fixed relative segments to ServiceRegistry's database path, with
 * some ids zero-padded to three digits; recitations use the storage path instead. formatString is
 * the central dispatcher behind TextFormatter. It picks the database file for an entity name,
 * taking the needed book, user or mushaf from the context arguments or falling back to the current
 * user or mushaf. Subclasses supply the preparation steps and the bundled database asset paths,
 * and the active instance comes from the app component.
 */
package io.bayan.quran.resource;

import io.bayan.common.Language;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.Font;
import io.bayan.common.text.FlagSet;
import io.bayan.common.text.NamedValue;
import io.bayan.common.text.SingleFlag;
import io.bayan.common.text.TextFormatter;
import io.bayan.common.graphics.Picture;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.sync.AppSyncScope;
import io.bayan.common.service.sync.SyncPushQueueItem;
import io.bayan.common.service.sync.UserSyncScope;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.AccessLevelLimit;
import io.bayan.quran.entity.Alarm;
import io.bayan.quran.entity.Announcement;
import io.bayan.quran.entity.Author;
import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.Download;
import io.bayan.quran.entity.Feature;
import io.bayan.quran.entity.Hizb;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.IhdaCampaign;
import io.bayan.quran.entity.IhdaImage;
import io.bayan.quran.entity.IhdaImageTemplate;
import io.bayan.quran.entity.IhdaItem;
import io.bayan.quran.entity.Juz;
import io.bayan.quran.entity.Lemma;
import io.bayan.quran.entity.LemmaContent;
import io.bayan.quran.entity.Line;
import io.bayan.quran.entity.LineType;
import io.bayan.quran.entity.Location;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.entity.Note;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.ProductPack;
import io.bayan.quran.entity.Publisher;
import io.bayan.quran.entity.Purchase;
import io.bayan.quran.entity.RecitationMediaQuality;
import io.bayan.quran.entity.RecitationSurahMediaQuality;
import io.bayan.quran.entity.RenderedSyllable;
import io.bayan.quran.entity.Root;
import io.bayan.quran.entity.RootContent;
import io.bayan.quran.entity.Sajdah;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.SharedPreference;
import io.bayan.quran.entity.Subscription;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Syllable;
import io.bayan.quran.entity.Thikr;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.entity.UserSubscription;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.entity.VerseContent;
import io.bayan.quran.entity.Video;
import io.bayan.quran.entity.VideoMediaQuality;
import io.bayan.quran.entity.VideoQuality;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordBook;
import io.bayan.quran.entity.WordContent;
import io.bayan.quran.entity.WordContentSprite;
import io.bayan.quran.entity.WordSprite;
import io.bayan.quran.entity.WordType;
import io.bayan.quran.service.billing.ProductType;
import io.bayan.quran.service.billing.Platform;
import io.bayan.quran.service.billing.SubscriptionStatus;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.RecitationSurah;
import io.bayan.quran.service.mediaplayer.SyllableSegment;
import io.bayan.quran.service.mediaplayer.VerseSegment;
import io.bayan.quran.service.mediaplayer.WordSegment;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserPreference;
import io.bayan.quran.user.UserRole;

import java.io.File;
import java.util.Locale;

/***
 * Informs the user interface layer where to find the resources related to the
 * given entity.
 */
public abstract class ResourceLocator implements TextFormatter  {

  /**
   * Returns the catalog held by the app component; nothing is cached here, so each call asks the
   * component again.
   */
  public static ResourceLocator getInstance() {
    return AppBootstrap.getAppComponent().getResourceCatalog();
  }

  /**
   * Tells callers whether prepare has work to do; in ResourceManager this is the download
   * manager's book-loading check.
   */
  public abstract boolean requiresPreparation();

  public abstract String getAppDbPath();

  public abstract String getContentDbPath();

  public abstract String getMediaDbPath();

  public abstract String getLocalizationDbPath();

  public abstract String getUserDbPath();

  /**
   * In ResourceManager this copies the packaged databases to the locations the static get*File
   * methods compute.
   */
  public abstract void copyDatabases();

  /**
   * The callback is told of success or failure; ResourceManager calls it synchronously when
   * nothing needs loading.
   */
  public abstract void prepare(VoidCallback callback);

  public abstract String getLocalizationContent(Language language);

  public static String getAppDbFile() {
    // The database path is joined with no separator, so it has to end with one; the other
    // database-based helpers below rely on the same rule.
    return ServiceRegistry.services.getDatabasePath()
        + "appData/app.dbx";
  }

  public static String getWordBookFile(WordBook book) {
    // A null book yields null, so if the lookup in getProductFile returns null, that null comes
    // straight back.
    if (book == null) {
      return null;
    }
    // Ids are zero-padded to at least three ASCII digits: id 5 gives "005" and id 1234 stays
    // "1234". The result is appData/content/wordBooks/005/book.dbx under the database path.
    String id = String.format(Locale.ENGLISH, "%03d", book.getId());
    String directory = ServiceRegistry.services.getDatabasePath()
        + String.format("appData/content/wordBooks/%s/", id);
    return directory + "book.dbx";
  }

  public static String getVerseBookFile(VerseBook book) {
    if (book == null) {
      return null;
    }

    // Same padding and layout as word books, under verseBooks: id 12 gives
    // appData/content/verseBooks/012/book.dbx.
    String bookId = String.format(Locale.ENGLISH, "%03d", book.getId());
    String basePath = ServiceRegistry.services.getDatabasePath()
        + String.format("appData/content/verseBooks/%s/", bookId);

    return basePath + "book.dbx";
  }

  public final String getProductFile(Product product) {

    // The product must be non-null. Book item types are checked first and isVideo only afterwards,
    // so a product matching a book type never reaches the video branch.
    if (product.getItemType() == ProductType.VERSE_BOOK) {
      VerseBook book = VerseBook.findById(product.getItemId());
      return getVerseBookFile(book);
    } else if (product.getItemType() == ProductType.WORD_BOOK) {
      WordBook wordBook = WordBook.findById(product.getItemId());
      return getWordBookFile(wordBook);
    } else if (product.isVideo()) {
      Video video = Video.findById(product.getItemId());
      // If the video is not found, return null as is done for missing books.
      if (video == null) {
        return null;
      }
      return getVideoPath(video);
    }

    // Any other product kind is logged and answered with null, so callers must handle a null path.
    Logger.error("Can't located this types of product %s", product);
    return null;
  }

  public final String getVideoPath(Video video) {
    // Picks the video's own preferred quality and delegates to getVideoFilePath.
    return getVideoFilePath(video, video.getPreferredQuality());
  }

  public final String getVideoFilePath(Video video, VideoQuality quality) {
    if (video == null) {
      return null;
    }
    // Video 12 at standard definition gives appData/media/videos/012/sd/video.mp4 under the
    // database path, with separators from File.separator.
    return getVideoQualityDir(video, quality) + java.io.File.separator + "video.mp4";
  }

  public final String getVideoImagePath(Video video) {
    if (video == null) {
      return null;
    }
    // The preview image sits in the video's base directory, shared by every quality, not in a
    // quality subfolder.
    return getVideoDir(video) + java.io.File.separator + "image.png";
  }

  private static String getVideoDir(Video video) {
    if (video == null) {
      return null;
    }

    String videoId = String.format(Locale.ENGLISH, "%03d", video.getId());
    // The result has no trailing separator, so callers add File.separator before the next segment.
    String dirPath = ServiceRegistry.services.getDatabasePath()
        + String.format("appData/media/videos/%s", videoId);
    return dirPath;
  }

    public final String getVideoQualityDir(Video video, VideoQuality quality) {
        if (video == null) {
        return null;
    }
        String videoDir = getVideoDir(video);

        // A null quality and a high-definition quality both land in the "hd" folder, because
        // getQualityFolder singles out only standard definition.
        String qualityDir  = videoDir + File.separator + getQualityFolder(quality);

        return qualityDir;
    }

  public static String getContentDbFile() {
    return ServiceRegistry.services.getDatabasePath()
        + "appData/content/content.dbx";
  }

  public static String getMediaDbFile() {
    return ServiceRegistry.services.getDatabasePath()
        + "appData/media/media.dbx";
  }

  public static String getLocalizationDbFile() {
    return ServiceRegistry.services.getDatabasePath()
        + "appData/localization.dbx";
  }

  public static String getMushafFile(Mushaf mushaf) {
    return ServiceRegistry.services.getDatabasePath()
        + "mushafData/mushafs/" + mushaf.getId() + java.io.File.separator + "mushaf.dbx";
  }

  @Override
  public final String formatFont(Font font) {
    long id = font.getId();
    // getMushafFontsDir ends with a slash, so the id is appended directly: font 4 gives
    // mushafData/fonts/4/font.otf.
    return getMushafFontsDir() + id + File.separator + "font.otf";
  }

  public static String getMushafFontsDir() {
    return ServiceRegistry.services.getDatabasePath()
        + "mushafData/fonts/";
  }


  public static String getSessionSnapshotFile(User user, Session session) {
    String path = ServiceRegistry.services.getDatabasePath()
        + String.format(Locale.ENGLISH, "userData/users/%d/sessions/%d/", user.getId(), session.getId());
    return path + "snapshot.png";
  }

  public static String getSharedUsersDbFile() {
    return ServiceRegistry.services.getDatabasePath()
        + "userData/shared/users.dbx";
  }

  public static String getUserTemplateDbFile() {
    return ServiceRegistry.services.getDatabasePath()
        + "userData/templates/user.dbx";
  }

  public static String getUserDbFile(User user) {
    if (user == null) {
      return null;
    }
    String path = ServiceRegistry.services.getDatabasePath()
        + "userData/users/%d/user.dbx";
    // The database path becomes part of the format pattern before the id is filled in: user 42
    // gives userData/users/42/user.dbx.
    path = String.format(Locale.ENGLISH, path, user.getId());
    return path;
  }

  public static String getIhdaImageDir(IhdaImage ihdaImage) {
    // Ihda image ids are not zero-padded. The directory keeps its trailing slash, so file names
    // are appended directly.
    String imageId = String.format(Locale.ENGLISH, "%d", ihdaImage.getId());
    String path = ServiceRegistry.services.getDatabasePath()
        + String.format("userData/shared/ihda/images/%s/", imageId);
    return path;
  }

  public final String getIhdaImagePath(IhdaImage ihdaImage) {
    String path = getIhdaImageDir(ihdaImage);
    return path + "ihdaImage.png";
  }

  public final String getIhdaImageTempPath(IhdaImage ihdaImage) {
    String path = getIhdaImageDir(ihdaImage);
    // The temporary file sits beside the final image in the same directory, with .temp appended to
    // its name.
    return path + "ihdaImage.png.temp";
  }

  @Override
  public final String formatClass(Class<?> entityClass, Entity... context) {
    // Only the simple name is used, so classes with the same simple name in different packages
    // resolve to the same database.
    return formatString(entityClass.getSimpleName(), context);
  }

  @Override
  public final String formatString(String entityName, Entity... context) {
    // Names are matched exactly against simple class names; the Localized prefix test is the only
    // pattern match. entityName must be non-null, because the equals calls tolerate null but
    // startsWith does not.
    if (VerseContent.class.getSimpleName().equals(entityName)) {
      VerseBook book = null;
      // The first VerseBook in the context wins. An empty context leaves book null and takes the
      // error path below.
      for (Entity entity : context) {
        if (entity instanceof VerseBook) {
          book = (VerseBook) entity;
          break;
        }
      }
      if (book == null) {
        Logger.error("Passed context doesn't contain verse book object!");
        return null;
      }
      return getVerseBookFile(book);

    } else if (RootContent.class.getSimpleName().equals(entityName)
        || LemmaContent.class.getSimpleName().equals(entityName)
        || WordContent.class.getSimpleName().equals(entityName)
        || WordContentSprite.class.getSimpleName().equals(entityName)
        || WordSprite.class.getSimpleName().equals(entityName)) {
      WordBook book = null;
      for (Entity entity : context) {
        if (entity instanceof WordBook) {
          book = (WordBook) entity;
          break;
        }
      }
      if (book == null) {
        Logger.error("Passed context doesn't contain word book object!");
        return null;
      }

      // All word-book content types share the single book file. For example, a WordContent with
      // word book 7 in the context resolves to appData/content/wordBooks/007/book.dbx.
      return getWordBookFile(book);

    } else if (Lemma.class.getSimpleName().equals(entityName)
        || Root.class.getSimpleName().equals(entityName)
        || VerseBook.class.getSimpleName().equals(entityName)
        || WordBook.class.getSimpleName().equals(entityName)
        || Thikr.class.getSimpleName().equals(entityName)) {
      // These types need nothing from the context and all share content.dbx.
      return getContentDbFile();

    } else if (Recitation.class.getSimpleName().equals(entityName)
        || RecitationMediaQuality.class.getSimpleName().equals(entityName)
        || RecitationSurah.class.getSimpleName().equals(entityName)
        || RecitationSurahMediaQuality.class.getSimpleName().equals(entityName)
        || SyllableSegment.class.getSimpleName().equals(entityName)
        || VerseSegment.class.getSimpleName().equals(entityName)
        || WordSegment.class.getSimpleName().equals(entityName)
        || Video.class.getSimpleName().equals(entityName)
        || VideoMediaQuality.class.getSimpleName().equals(entityName)) {
      return getMediaDbFile();

    } else if (entityName.startsWith("Localized")) {
      // Any name with the Localized prefix, whatever follows it, is routed to the localization
      // database.
      return getLocalizationDbFile();

    } else if (Author.class.getSimpleName().equals(entityName)
        || ProductPack.class.getSimpleName().equals(entityName)
        || Product.class.getSimpleName().equals(entityName)
        || Publisher.class.getSimpleName().equals(entityName)
        || Subscription.class.getSimpleName().equals(entityName)
        || Platform.class.getSimpleName().equals(entityName)
        || SubscriptionStatus.class.getSimpleName().equals(entityName)
        || Language.class.getSimpleName().equals(entityName)
        || Location.class.getSimpleName().equals(entityName)
        || IhdaImageTemplate.class.getSimpleName().equals(entityName)
        || AppSyncScope.class.getSimpleName().equals(entityName)
        || Feature.class.getSimpleName().equals(entityName)
        || Mushaf.class.getSimpleName().equals(entityName)) {
      // These types need no context and all share app.dbx.
      return getAppDbFile();

    } else if (User.class.getSimpleName().equals(entityName)
        || UserRole.class.getSimpleName().equals(entityName)
        || Purchase.class.getSimpleName().equals(entityName)
        || SharedPreference.class.getSimpleName().equals(entityName)
        || Download.class.getSimpleName().equals(entityName)
        || AccessLevelLimit.class.getSimpleName().equals(entityName)) {
      // These types live in the one shared users database for the device, so no user is taken from
      // the context.
      return getSharedUsersDbFile();

    } else if (Device.class.getSimpleName().equals(entityName)
        || Note.class.getSimpleName().equals(entityName)
        || Bookmark.class.getSimpleName().equals(entityName)
        || UserPreference.class.getSimpleName().equals(entityName)
        || SyncPushQueueItem.class.getSimpleName().equals(entityName)
        || UserSyncScope.class.getSimpleName().equals(entityName)
        || Ihda.class.getSimpleName().equals(entityName)
        || IhdaCampaign.class.getSimpleName().equals(entityName)
        || UserIhda.class.getSimpleName().equals(entityName)
        || UserSubscription.class.getSimpleName().equals(entityName)
        || IhdaItem.class.getSimpleName().equals(entityName)
        || IhdaImage.class.getSimpleName().equals(entityName)
        || Announcement.class.getSimpleName().equals(entityName)
            || Session.class.getSimpleName().equals(entityName)
            || Alarm.class.getSimpleName().equals(entityName)) {
      User user = null;
      for (Entity entity : context) {
        if (entity instanceof User) {
          user = (User) entity;
          break;
        }
        }
      if (user == null) {
        // A User passed in the context takes precedence over the current user. For example, a Note
        // with no User in the context and current user 7 resolves to userData/users/7/user.dbx.
        user = User.getCurrentUser();
      }
      if (user == null) {
        Logger.error("Passed context doesn't contain user object and there isn't active user on this device");
        // With neither a context user nor a current user, the per-user database cannot be named,
        // so the error is logged and null is returned.
        return null;
      }

      return getUserDbFile(user);

    } else if (Hizb.class.getSimpleName().equals(entityName)
        || io.bayan.quran.entity.KhatimProgress.class.getSimpleName().equals(entityName)
        || Juz.class.getSimpleName().equals(entityName)
        || Line.class.getSimpleName().equals(entityName)
        || LineType.class.getSimpleName().equals(entityName)
        || Page.class.getSimpleName().equals(entityName)
        || Sajdah.class.getSimpleName().equals(entityName)
        || Surah.class.getSimpleName().equals(entityName)
        || Syllable.class.getSimpleName().equals(entityName)
        || RenderedSyllable.class.getSimpleName().equals(entityName)
        || Verse.class.getSimpleName().equals(entityName)
        || Word.class.getSimpleName().equals(entityName)
        || WordType.class.getSimpleName().equals(entityName)
        || Font.class.getSimpleName().equals(entityName)) {
      Mushaf mushaf = null;
      for (Entity entity : context) {
        if (entity instanceof Mushaf) {
          mushaf = (Mushaf) entity;
          break;
        }
      }

      if (mushaf == null) {
        // The current mushaf is used only when the context holds none, so an explicit Mushaf in
        // the context always wins.
        mushaf = Mushaf.getCurrent();
      }

      if (mushaf == null) {
        Logger.error("Passed context doesn't contain mushaf object and there isn't active mushaf right now");
        return null;
      }
      return getMushafFile(mushaf);

       } else {
      // Unlisted names are logged and yield null, so a new entity type needs a branch here before
      // its database can be found.
      Logger.error("Can't locate database for the given entity: %s", entityName);
      return null;
    }
  }

  public final String getRecitationPath(Recitation recitation, VideoQuality quality) {
    // Unlike the other helpers, this uses the storage path and no padding: recitation 3 in high
    // definition gives recitations/3/hd, with no trailing separator.
    String basePath = ServiceRegistry.services.getStoragePath() + String.format(Locale.ENGLISH, "%s/%d/%s", "recitations", recitation.getId(), getQualityFolder(quality));
    return basePath;
  }

  private static String getQualityFolder(VideoQuality quality) {
   // Only STANDARD_DEFINITION maps to sd; every other value, null included, maps to hd.
   return quality == VideoQuality.STANDARD_DEFINITION
       ? "sd"
       : "hd";
  }

  public final String getAnnouncementImagePath(Announcement announcement) {
    if (announcement == null) {
      return null;
    }
    // Announcement ids are zero-padded to three digits, like books and videos.
    String announcementId = String.format(Locale.ENGLISH, "%03d", announcement.getId());
    String dirPath = ServiceRegistry.services.getDatabasePath()
        + String.format("appData/media/announcements/%s/", announcementId);

    return dirPath + File.separator + "announcement.png";
  }

  @Override
  public final NamedValue getEntry(int index) {
    // The index is one-based in declaration order, so index 1 selects the first FlagSet constant.
    // Constants with no case fall through to null, and an index of 0 or past the last constant
    // throws ArrayIndexOutOfBoundsException.
    switch (FlagSet.values()[index - 1]) {
      case FlagSet.FIRST:
        return Strings.Common.CLOSE;

      case FlagSet.SECOND:
        return Strings.Common.DONE;
    }

    return null;
  }

  @Override
  public final Picture getFontById(int index) {
    // Uses the same one-based lookup over SingleFlag. Only SINGLE has an entry, which returns the
    // close notice icon; other constants give null and out-of-range indexes throw.
    switch (SingleFlag.values()[index - 1]) {
      case SingleFlag.SINGLE:
        return Icons.NoticeIcon.CLOSE;
    }

    return null;
  }
}
