package cyvavo.engine.cat.cdi;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The adaptive test on items (two- and four-parameter) read from
 * stimuli/lists/ under the working directory (target/).
 */
public class CDITest {

	/**
	 * Written under the working directory. CDI paths are given relative to stimuli/, hence
	 * "lists/…" below.
	 */
	static void write(String name, String... lines) throws Exception {
		Path path = Path.of("stimuli/lists", name);
		Files.createDirectories(path.getParent());
		Files.write(path, List.of(lines));
	}

	@Test
	void picksItemsByInformationAndEstimates() throws Exception {
		write("words.csv", "id,word", "w1,cat", "w2,dog", "w3,ball", "w4,milk");
		write("irt.csv", "id,a,b,c,d", "w1,1.0,-1,0,1", "w2,1.5,0,0,1", "w3,1.2,1,0,1", "w4,0.8,2,0,1");
		// These tables are read for estimate(). The four-parameter test below sets only the word
		// and item paths and never calls estimate().
		write("np_m.csv", "id,20", "w1,1", "w2,1", "w3,1", "w4,1");
		write("p_m.csv", "id,20", "w1,3", "w2,3", "w3,3", "w4,3");
		write("sd.csv", "id,20", "w1,1", "w2,1", "w3,1", "w4,1");
		write("bmin.csv", "x,20", "0,0.5");
		write("slope.csv", "x,20", "0,0.5");

		CDI cdi = new CDI();
		cdi.setPath_words("lists/words.csv");
		cdi.setPath_irtParams("lists/irt.csv");
		cdi.setPath_f_lm_np_mean("lists/np_m.csv");
		cdi.setPath_f_lm_np_sd("lists/sd.csv");
		cdi.setPath_f_lm_p_mean("lists/p_m.csv");
		cdi.setPath_f_lm_p_sd("lists/sd.csv");
		cdi.setPath_f_bmin("lists/bmin.csv");
		cdi.setPath_f_slope("lists/slope.csv");
		cdi.init();
		assertEquals(2, IRT.detect_model(cdi.itemParams)); // the items differ only in discrimination and difficulty

		// at the start the most informative item is the most discriminating one
		assertEquals("dog", cdi.getNextItem());
		// all correct: no finite estimate, the next most informative item
		cdi.setResponse(true);
		assertEquals("ball", cdi.getNextItem());
		// dog right, ball wrong: the ability lies between their difficulties (0 and 1),
		// a little above the middle, so milk (b = 2) is nearer than cat (b = -1)
		cdi.setResponse(false);
		assertEquals("milk", cdi.getNextItem());
		// A range rather than an exact value, so the check does not depend on the estimation's
		// precision.
		assertTrue(cdi.estTheta > 0.5 && cdi.estTheta < 0.6, String.valueOf(cdi.estTheta));

		// two words produced and one not: the score that fits best is 2, (2 - 0.5) / 0.5 = 3
		LinkedHashMap<String, Boolean> results = new LinkedHashMap<>();
		results.put("dog", true);
		results.put("ball", false);
		results.put("milk", true);
		assertEquals(3.0, cdi.estimate(results), 1e-9);

		// a second run starts afresh
		cdi.init();
		// The same first items as the first run show that init() cleared the earlier responses.
		assertEquals("dog", cdi.getNextItem());
		cdi.setResponse(true);
		assertEquals("ball", cdi.getNextItem());
	}

	@Test
	void fourParameterItemsPickTheItemNearestTheta() throws Exception {
		// upper asymptote d = 0.98: each item is most informative at about its difficulty b
		write("words4.csv", "id,word", "w1,cat", "w2,dog", "w3,ball", "w4,truck", "w5,moon");
		write("irt4.csv", "id,a,b,c,d", "w1,1.0,-1,0,0.98", "w2,1.5,0,0,0.98", "w3,1.2,1,0,0.98", "w4,2.0,1.5,0,0.98", "w5,0.5,3.5,0,0.98");
		CDI cdi = new CDI();
		cdi.setPath_words("lists/words4.csv");
		cdi.setPath_irtParams("lists/irt4.csv");
		cdi.init();

		assertEquals("truck", cdi.getNextItem()); // the most discriminating
		cdi.setResponse(true);
		assertEquals("dog", cdi.getNextItem());
		// truck right, dog wrong: theta lies between their difficulties, where ball (b = 1) is nearer than moon (b = 3.5) or cat (b = -1)
		cdi.setResponse(false);
		assertEquals("ball", cdi.getNextItem());
		// Only the bracket between the two answered difficulties is checked. The ball pick above
		// depends on the estimate lying in it.
		assertTrue(cdi.estTheta > 0 && cdi.estTheta < 1.5, String.valueOf(cdi.estTheta));
	}
}
