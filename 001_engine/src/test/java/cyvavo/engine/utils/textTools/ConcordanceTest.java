/*
 * Runs the three Concordance search types, and a two-language search, over small Dutch texts. Each
 * search writes its texts into working-directory folders, runs Concordance and reads back the RTF
 * it wrote. Hits appear between \cf3 and \cf0, and a search with no hits throws instead of writing
 * a file.
 */
package cyvavo.engine.utils.textTools;

import static org.junit.jupiter.api.Assertions.*;

import cyvavo.engine.utils.textTools.concordance.Concordance;
import cyvavo.engine.utils.textTools.concordance.SplitsbaarRec;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The three concordance searches over a folder of two texts; the RTF in
 * stimuli/ (under the working directory, target/) marks the hits in red.
 */
public class ConcordanceTest {

	/**
	 * Both folders are made first, since the RTF is written into stimuli. a.txt and b.txt are
	 * rewritten on every call, so each search sees the same two texts. The arguments fix the file
	 * type to one language, the native side, "|" as separator and hidden errors.
	 */
	static String search(String name, SplitsbaarRec.SearchType searchType, String... search) throws Exception {
		Files.createDirectories(Path.of("stimuli"));
		Files.createDirectories(Path.of("texts"));
		Files.write(Path.of("texts/a.txt"), List.of("De man loopt naar huis. Hij belt zijn moeder op.", "Mijn hond"));
		Files.write(Path.of("texts/b.txt"), List.of("Zij loopt snel weg. De kat slaapt."));
		new Concordance(name, "texts", search, searchType, Concordance.FileType.SingleLanguage,
				Concordance.NativeType.Native, "|", Concordance.ShowErrorType.Hide).execute();
		return Files.readString(Path.of("stimuli", name + ".rtf"));
	}

	@Test
	void meervoudigFindsTheWordInEachText() throws Exception {
		// "loopt" occurs once in each text, so both sentences appear with the hit marked.
		String rtf = search("walk", SplitsbaarRec.SearchType.Meervoudig, "loopt");
		assertTrue(rtf.contains("De man \\cf3 loopt\\cf0  naar huis.") && rtf.contains("Zij \\cf3 loopt\\cf0  snel weg."), rtf);
		// A word in neither text throws with "No results found".
		Exception ex = assertThrows(Exception.class, () -> search("fish", SplitsbaarRec.SearchType.Meervoudig, "vis"));
		assertTrue(ex.getMessage().contains("No results found"), ex.getMessage());
		// each bracketed group is optional: here all three are needed for the word
		rtf = search("sleep", SplitsbaarRec.SearchType.Meervoudig, "[s]l[a]a[p]t");
		assertTrue(rtf.contains("De kat \\cf3 slaapt\\cf0 ."), rtf);
		// a text that ends without punctuation
		rtf = search("dog", SplitsbaarRec.SearchType.Meervoudig, "hond");
		assertTrue(rtf.contains("Mijn \\cf3 hond\\cf0"), rtf);
	}

	@Test
	void splitsbaarFindsTheSeparatedParts() throws Exception {
		// The parts are split at "/". The sentence holds them in the other order than the search
		// lists them ("belt" before "op") and both are still marked.
		String rtf = search("call", SplitsbaarRec.SearchType.Splitsbaar, "op/belt");
		assertTrue(rtf.contains("Hij \\cf3 belt\\cf0  zijn moeder \\cf3 op\\cf0 ."), rtf);
		// b.txt has no hit, so its name is absent from the RTF.
		assertFalse(rtf.contains("b.txt"), rtf);
	}

	@Test
	void collocatieFindsTheWordsInOrder() throws Exception {
		// "De" followed by "kat" is found in b.txt only.
		String rtf = search("cat", SplitsbaarRec.SearchType.Collocatie, "De/kat");
		assertTrue(rtf.contains("Zij loopt snel weg. \\cf3 De\\cf0  \\cf3 kat\\cf0  slaapt."), rtf);
		assertFalse(rtf.contains("a.txt"), rtf); // "De" alone is no hit
		// nor are both words in the other order
		Exception ex = assertThrows(Exception.class, () -> search("tac", SplitsbaarRec.SearchType.Collocatie, "kat/De"));
		assertTrue(ex.getMessage().contains("No results found"), ex.getMessage());
	}

	@Test
	void twoLanguageFilesKeepTheirTranslations() throws Exception {
		Files.createDirectories(Path.of("stimuli"));
		Files.createDirectories(Path.of("texts2"));
		// Each line holds two languages split at "|". The output shows the matching line's two
		// sides separated by a dashed line.
		Files.write(Path.of("texts2/c.txt"), List.of("De kat slaapt.|The cat sleeps.", "De hond blaft.|The dog barks."));
		new Concordance("nl", "texts2", new String[] { "kat" }, SplitsbaarRec.SearchType.Meervoudig, Concordance.FileType.DoubleLanguage,
				Concordance.NativeType.Native, "|", Concordance.ShowErrorType.Hide).execute();
		String rtf = Files.readString(Path.of("stimuli", "nl.rtf"));
		assertTrue(rtf.contains("De \\cf3 kat\\cf0  slaapt.\\par\n--------------------------\\par\nThe cat sleeps."), rtf);
		new Concordance("en", "texts2", new String[] { "dog" }, SplitsbaarRec.SearchType.Meervoudig, Concordance.FileType.DoubleLanguage,
				Concordance.NativeType.NonNative, "|", Concordance.ShowErrorType.Hide).execute();
		rtf = Files.readString(Path.of("stimuli", "en.rtf"));
		// With NonNative the search runs on the right-hand side, so "dog" is marked in the English
		// text while the Dutch side stays plain.
		assertTrue(rtf.contains("De hond blaft.\\par\n--------------------------\\par\nThe \\cf3 dog\\cf0  barks."), rtf);
		// Only the line with a hit is written, so the "kat" line is absent.
		assertFalse(rtf.contains("kat"), rtf);
	}
}
