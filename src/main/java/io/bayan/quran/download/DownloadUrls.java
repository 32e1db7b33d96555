package io.bayan.quran.download;

import io.bayan.common.util.Logger;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.book.Book;
import io.bayan.quran.entity.Announcement;
import io.bayan.quran.entity.IhdaImage;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.entity.Video;
import io.bayan.quran.entity.WordBook;
import io.bayan.quran.service.mediaplayer.Recitation;

import java.util.Locale;

/**
 * Singleton that builds absolute download and stream URLs by appending resource paths to BASE_URL;
 * every method only formats a string and makes no network call.
 */
public final class DownloadUrls extends ApiBase
{
    public static DownloadUrls getInstance()
    {
        return INSTANCE;
    }

    private DownloadUrls()
    {
        // I'm private!
    }

    public final String getMushafDatabaseUrl(final long mushafId)
    {
        // Locale.ENGLISH keeps ids in ASCII digits; a default locale with other digit shapes would
        // put non-ASCII numerals into the path.
        String path = String.format(Locale.ENGLISH, "/mushafs/%s/database", mushafId);
        return String.format(Locale.ENGLISH, "%s%s", BASE_URL, path);
    }

    public final String getMushafFontUrl(final long mushafId, final long fontId)
    {
        String path = String.format(Locale.ENGLISH, "/mushafs/%s/fonts/%s/font", mushafId, fontId);
        return String.format(Locale.ENGLISH, "%s%s", BASE_URL, path);
    }

    // recitations ///////////////////////////////////////////

    public final String getRecitationAudioUrl(final Recitation recitation)
    {
        // The query string takes the quality id from the recitation's current selection, so the
        // same recitation yields a different URL after the quality changes.
        String path =
            BASE_URL + "/recitations/%s/audio?mediaQualityId=%s";

        // Throws NullPointerException when getSelectedQuality() returns null.
        return String.format(Locale.ENGLISH, path, recitation.getId(), recitation.getSelectedQuality().getId());
    }

    /**
     * Get the download URL to the surah audio
     */
    public final String getSurahAudioUrl(final Recitation recitation, final Surah surah)
    {
        String path =
            BASE_URL + "/recitations/%s/surahs/%s/audio?mediaQualityId=%s";

        return String.format(Locale.ENGLISH, path,
            recitation.getId(), surah.getId(), recitation.getSelectedQuality().getId());
    }

    /**
     * Get the download URL to the surah part audio
     */
    public final String getSurahPartAudioUrl(final Recitation recitation, final Surah surah, final long partId)
    {
        // Example: recitation 3, surah 2, part 5, quality 1 gives BASE_URL +
        // "/recitations/3/surahs/2/parts/5/audio?mediaQualityId=1".
        String path =
            BASE_URL + "/recitations/%s/surahs/%s/parts/%s/audio?mediaQualityId=%s";

        return String.format(Locale.ENGLISH, path,
            recitation.getId(), surah.getId(), partId, recitation.getSelectedQuality().getId());
    }

    // books ///////////////////////////////////////////

    /**
     * Get the download URL to the book from the server
     *
     * @param book  the book to be downloaded
     * @return      the download URL to the book from the server
     */
    public final String getBookDownloadUrl(final Book book)
    {
        // Stays null for any Book that is neither a VerseBook nor a WordBook, so callers must
        // handle a null result.
        String url = null;

        // The type check picks the path segment; a new Book subtype needs its own branch here and
        // in getPurchasedBookDownloadUrl.
        if (book instanceof VerseBook)
        {
            VerseBook verseBook = (VerseBook) book;
            String path = BASE_URL + "/books/verseBooks/%s";
            url = String.format(Locale.ENGLISH, path, verseBook.getId());
        }
        else if (book instanceof WordBook)
        {
            WordBook wordBook = (WordBook) book;
            String path = BASE_URL + "/books/wordBooks/%s";
            url = String.format(Locale.ENGLISH, path, wordBook.getId());
        }
        else
        {
            Logger.error("Can't get book download url because the book neither verse book nor word book!");
        }

        return url;
    }

    /**
     * Get the download URL to the book sample file from the server
     *
     * @param book  the book to download its sample
     * @return      the download URL to the book sample file from the server
     */
    public final String getBookSampleUrl(final VerseBook book)
    {
        String path = BASE_URL + "/books/verseBooks/%s/sample/html";
        return String.format(Locale.ENGLISH, path, book.getId());
    }

    /**
     * Get the download URL to the purchased book from the server
     *
     * @param book  the purchased book to be downloaded
     * @return      the download URL to the purchased book from the server
     */
    public final String getPurchasedBookDownloadUrl(final Book book)
    {
        String url = null;

        if (book instanceof VerseBook)
        {
            VerseBook verseBook = (VerseBook) book;
            // Purchased books come from the "/user" path and end in "/database", unlike the public
            // book path above.
            String path = BASE_URL + "/user/books/verseBooks/%s/database";
            url = String.format(Locale.ENGLISH, path, verseBook.getId());
        }
        else if (book instanceof WordBook)
        {
            WordBook wordBook = (WordBook) book;
            String path = BASE_URL + "/user/books/wordBooks/%s/database";
            url = String.format(Locale.ENGLISH, path, wordBook.getId());
        }
        else
        {
            Logger.error("Can't get purchased book download url because the book neither verse book nor word book!");
        }

        return url;
    }

    // Videos ///////////////////////////////////////////

    /**
     * Get the download URL to the video image from the server
     *
     * @param video the video to download its image
     * @return      the download URL to the video image from the server
     */
    public final String getVideoImageUrl(final Video video)
    {
        String path = BASE_URL + "/videos/%s/image";
        return String.format(Locale.ENGLISH, path, video.getId());
    }

    /**
     * Get the download URL to the user video from the server
     *
     * @param video the user video to download
     * @return      the download URL to the user video from the server
     */
    public final String getUserVideoUrl(final Video video)
    {
        // Video URLs use getPreferredQuality(), not the selected quality used for recitations.
        String path = BASE_URL + "/user/videos/%s/video?mediaQualityId=%s";
        return String.format(Locale.ENGLISH, path, video.getId(), video.getPreferredQuality().getId());
    }

    /**
     * Get the stream URL to the user video from the server
     *
     * @param video the user video to get its stream URL
     * @return      the stream URL to the user video from the server
     */
    public final String getUserVideoStreamUrl(final Video video)
    {
        // Same path as getUserVideoUrl except "stream" replaces "video".
        String path = BASE_URL + "/user/videos/%s/stream?mediaQualityId=%s";
        return String.format(Locale.ENGLISH, path, video.getId(), video.getPreferredQuality().getId());
    }

    /**
     * Get the URL to the video sample from the server
     *
     * @param video the video to get its sample URL
     * @return      the URL to the video sample from the server
     */
    public final String getVideoSampleUrl(final Video video)
    {
        String path = BASE_URL + "/videos/%s/sample/video?mediaQualityId=%s";
        return String.format(Locale.ENGLISH, path, video.getId(), video.getPreferredQuality().getId());
    }

    // ihdas ///////////////////////////////////////////

    /**
     * Get the download URL to the ihda image from the server
     *
     * @param ihdaImage the ihda image to download from the server
     * @return          the download URL to the ihda image from the server
     */
    public final String getIhdaImageUrl(final IhdaImage ihdaImage)
    {
        String path = BASE_URL + "/ihdas/images/%s/image";
        return String.format(Locale.ENGLISH, path, ihdaImage.getId());
    }

    // Announcements ///////////////////////////////////////////

    /**
     * Get the download URL to the announcement image from the server
     *
     * @param announcement  the announcement to download its image
     * @return              the download URL to the announcement image from the server
     */
    public final String getAnnouncementImageUrl(final Announcement announcement)
    {
        String path = BASE_URL + "/announcements/%s/image";
        return String.format(Locale.ENGLISH, path, announcement.getId());
    }

    // Data ///////////////////////////////////////////

    /** Base URL for the service */
    protected static final String BASE_URL = System.getProperty("download.base.url", String.format(Locale.ENGLISH, "https://download.quran.%s", "publisher.example"));

    /** Instance of the object */
    private static DownloadUrls INSTANCE = new DownloadUrls();
}
