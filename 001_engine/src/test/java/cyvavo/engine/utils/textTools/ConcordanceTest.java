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

	static String search(String name, SplitsbaarRec.SearchType searchType, String... search) throws Exception {
		Files.createDirectories(Path.of("stimuli"));
		Files.createDirectories(Path.of("texts"));
		Files.write(Path.of("texts/a.txt"), List.of("De man loopt naar huis. Hij belt zijn moeder op."));
		Files.write(Path.of("texts/b.txt"), List.of("Zij loopt snel weg. De kat slaapt."));
		new Concordance(name, "texts", search, searchType, Concordance.FileType.SingleLanguage,
				Concordance.NativeType.Native, "|", Concordance.ShowErrorType.Hide).execute();
		return Files.readString(Path.of("stimuli", name + ".rtf"));
	}

	@Test
	void meervoudigFindsTheWordInEachText() throws Exception {
		String rtf = search("walk", SplitsbaarRec.SearchType.Meervoudig, "loopt");
		assertTrue(rtf.contains("De man \\cf3 loopt\\cf0  naar huis.") && rtf.contains("Zij \\cf3 loopt\\cf0  snel weg."), rtf);
	}

	@Test
	void splitsbaarFindsTheSeparatedParts() throws Exception {
		String rtf = search("call", SplitsbaarRec.SearchType.Splitsbaar, "op/belt");
		assertTrue(rtf.contains("Hij \\cf3 belt\\cf0  zijn moeder \\cf3 op\\cf0 ."), rtf);
		assertFalse(rtf.contains("b.txt"), rtf);
	}

	@Test
	void collocatieFindsTheWordsInOrder() throws Exception {
		String rtf = search("cat", SplitsbaarRec.SearchType.Collocatie, "De/kat");
		assertTrue(rtf.contains("Zij loopt snel weg. \\cf3 De\\cf0  \\cf3 kat\\cf0  slaapt."), rtf);
	}
}
