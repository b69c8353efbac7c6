/*
 * Runs StatCrawledData.main on small crawl files and a url.txt of patterns, all written to the
 * working directory, then checks the printed totals. crawlFile wraps each page in a block with
 * filler lines around it. run swaps System.out and System.err around main, returns stdout and
 * gathers stderr in err.
 */
package tsinghua.crawlers.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

// Surefire runs these in target/, so url.txt and the crawl files are written there.
public class StatCrawledDataTest {
	private static final Path URL_FILE = Paths.get("url.txt");
	/**
	 * Shared by both run calls in one test, so later asserts search all stderr written so far.
	 */
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();

	private static String crawlFile(String name, String... htmlFields) throws Exception {
		StringBuilder text = new StringBuilder("not a field\n");
		for (String html : htmlFields) {
			// Filler lines sit outside each CRAWED_PAGE block, and the expected counts never
			// include them.
			text.append("<CRAWED_PAGE>\n" + html + "\n</CRAWED_PAGE>\nnot a field\n");
		}
		return Files.write(Paths.get(name), text.toString().getBytes()).toString();
	}

	private String run(String... args) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream oldOut = System.out, oldErr = System.err;
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try {
			StatCrawledData.main(args);
		} finally {
			// This runs even when main throws, so later tests still print to the real streams.
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		return out.toString();
	}

	@Test
	public void countsEachPatternOverItsFiles() throws Exception {
		Files.write(URL_FILE, "sina\\.com\nexample\n".getBytes());
		String first = crawlFile("first.crawl",
				"html: \"<html>Redirect to: http://www.sina.com.cn/</html>\"",
				"html: \"<html>example</html>\"",
				"html: \"<html>news.sina.com.cn " + "x".repeat(600) + "</html>\"");
		String second = crawlFile("second.crawl", "html: \"<html>exam\"\n\"ple</html>\"");
		// Counts add up per pattern across files. The missing file prints nothing. The page in
		// second is two adjacent quoted strings joined into example, so Downloaded goes from 3 to
		// 4 and example from 1 to 2.
		assertEquals("Downloaded: 3; Redirected: 1; Small files: 1\nsina\\.com Num: 2\n"
				+ "Downloaded: 4; Redirected: 1; Small files: 2\nsina\\.com Num: 2\n"
				+ "Downloaded: 3; Redirected: 1; Small files: 1\nexample Num: 1\n"
				+ "Downloaded: 4; Redirected: 1; Small files: 2\nexample Num: 2\n",
				run(first, "no-such-file", second));
	}

	@Test
	public void errorsAreReportedAndEndTheRun() throws Exception {
		String good = crawlFile("good.crawl", "html: \"<html></html>\"");
		Files.deleteIfExists(URL_FILE);
		assertEquals("", run(good));
		assertTrue(err.toString().contains("FileNotFoundException: ./url.txt"));

		Files.write(URL_FILE, "html\n".getBytes());
		// The unquoted value fails to parse, so good is never counted and stdout stays empty.
		assertEquals("", run(crawlFile("bad.crawl", "html: unquoted"), good));
		assertTrue(err.toString().contains("TextFormat$ParseException"));
	}
}
