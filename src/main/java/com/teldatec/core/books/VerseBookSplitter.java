/*
 * Collects the verse books the current user may read and splits verse text into chunks of roughly
 * MAX_CHUNK_LENGTH characters. splitBook loads the contents for a range and passes each one to
 * splitContent. splitContent cuts long text into equal shares and moves each cut to a space so
 * that words stay whole. The singleton holds no state; the only shared value is the static chunk
 * limit.
 */
package com.teldatec.core.books;

import com.teldatec.userdata.VerseChunk;

import io.bayan.common.util.ListUtils;
import io.bayan.quran.range.VerseRange;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.entity.VerseContent;
import io.bayan.quran.service.billing.ProductType;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;

import java.util.ArrayList;
import java.util.List;

public final class VerseBookSplitter
{
	/**
	 * This value is public and not final, and splitContent reads it on every call, so changing it
	 * affects all later splits.
	 */
	public static int  MAX_CHUNK_LENGTH = 1000;
	private static VerseBookSplitter INSTANCE = new VerseBookSplitter();

	public static VerseBookSplitter getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Returns an empty list when there is no user or no books. A book counts if it is free or its
	 * product is among the user's verse-book products.
	 */
	public static List<VerseBook> getPurchasedVerseBooks()
	{
		List<VerseBook> verseBooks = new ArrayList<VerseBook>();
		List<VerseBook> allVerseBooks = VerseBook.listAll();
		if (!ListUtils.isEmpty(allVerseBooks))
		{
			User currentUser = User.getCurrentUser();
			if (currentUser != null)
			{
				List<Product> userVerseBooks = currentUser.getProductsOfType(ProductType.VERSE_BOOK);
				for (VerseBook verseBook : allVerseBooks)
				{
					// A book counts if its product is free or is equal, by Product.equals, to one
					// of the user's verse-book products.
					if (verseBook.getProduct().isFree() || userVerseBooks.contains(verseBook.getProduct()))
					{
						verseBooks.add(verseBook);
					}
				}
			}
		}
		return verseBooks;
	}


	private VerseBookSplitter()
	{
	}

	public final List<VerseChunk> splitBook(VerseRange verseRange, VerseBook verseBook)
	{
		// Each content in the range becomes one or more chunks, in the order the query returns
		// them.
		List<VerseContent> verseContents = VerseContent.findByRange(verseRange, verseBook);
		List<VerseChunk> verseChunks = new ArrayList<VerseChunk>();

		if (!ListUtils.isEmpty(verseContents))
		{
			for (VerseContent verseContent : verseContents)
			{
				List<VerseChunk> contentChunks = splitContent(verseContent);
				verseChunks.addAll(contentChunks);
			}
		}

		return  verseChunks;
	}

	private static List<VerseChunk> splitContent(VerseContent content)
	{
		List<VerseChunk> chunks = new ArrayList<VerseChunk>();
		if (content != null)
		{
			// Text of exactly MAX_CHUNK_LENGTH characters still takes this path, but the factor is
			// 1, so it yields a single piece covering the whole text.
			if (content.getContent().length() >= MAX_CHUNK_LENGTH)
			{
				// The number of pieces is rounded up; for 2500 characters the factor is ceil(2.5)
				// = 3 and splitLength is 833, so the nominal cuts fall at 833, 1666 and 2499.
				int partitioningFactor = (int)Math.ceil((float)content.getContent().length() / (float)MAX_CHUNK_LENGTH);
				int splitLength = (int)((float)content.getContent().length()/partitioningFactor);
				int startIndex = 0, endIndex;
				for (int i = 0; i < partitioningFactor; i++)
				{
					endIndex = (i + 1) * splitLength;

					// The start moves back to the nearest space at or before it, so a piece after
					// the first can begin at the space that ended the previous piece.
					while (startIndex > 0 &&
						   !content.getContent().subSequence(startIndex, startIndex + 1).equals(" "))
					{
						startIndex--;
					}

					// Moves the end forward to the next space. At the end of the content it stops,
					// so the last part keeps the final character.
					while (endIndex < content.getContent().length() &&
						   !content.getContent().subSequence(endIndex, endIndex + 1).equals(" "))
					{
						endIndex++;
					}

					String textPiece = content.getContent().substring(startIndex, endIndex);
					// Each chunk records its index and the total piece count, so a reader can tell
					// which part of the verse it holds.
					chunks.add(new VerseChunk(content, textPiece, i, partitioningFactor));
					startIndex = endIndex + 1;
				}
			}
			else
			{
				// Short text is kept whole, as part 0 of 1.
				chunks.add(new VerseChunk(content, content.getContent(), 0, 1));
			}
		}
		return chunks;
	}
}
