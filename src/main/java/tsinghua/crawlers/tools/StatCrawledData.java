/*
 * Reports crawl statistics for every regex pattern listed one per line in ./url.txt, against each
 * crawl file named on the command line. For each pattern, statFile re-reads every file, splitting
 * it into pages between <CRAWED_PAGE> marker lines and parsing each page as a Storage.PageResult
 * in protobuf text format. statPageResult then updates one shared StatResult, counting pages,
 * redirect pages, pages under 512 characters and pages matching the pattern.
 */
package tsinghua.crawlers.tools;

import com.google.protobuf.TextFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tsinghua.crawlers.messages.Storage;

public class StatCrawledData {
	private static void statPageResult(Storage.PageResult pgResult, StatResult stat, String pattern) {
		stat.downloaded++;
		// A redirect is checked first, so a short redirect page counts only as redirected, never
		// as small.
		if (pgResult.getHtml().startsWith("<html>Redirect to: ")) {
			stat.redirected++;
		} else if (pgResult.getHtml().length() < 512) {
			stat.smallFiles++;
		}
		// The pattern match is counted apart from the two checks above, and find succeeds on a
		// match anywhere in the HTML.
		Pattern p = Pattern.compile(pattern);
      		Matcher m = p.matcher(pgResult.getHtml());
      		if (m.find( ))   {
			stat.urlFiles++;
		}
	}

	private static void statFile(String file, StatResult stat, String pattern) throws Exception {
		BufferedReader reader = new BufferedReader(
                       		 new InputStreamReader(new FileInputStream(file)));
                
		try {
		String line;
		StringBuffer pageText = new StringBuffer();
		while ((line = reader.readLine()) != null) {
                	// Markers must match whole lines, and a page with no closing marker before the
                	// end of the file is never counted.
                	if (line.equals("<CRAWED_PAGE>")) {
				pageText = new StringBuffer();
                		continue;
			}
                	if (line.equals("</CRAWED_PAGE>")) {
        			Storage.PageResult.Builder pgResultBuilder = Storage.PageResult.newBuilder();
	        		// Malformed page text throws here and ends the run.
	        		TextFormat.merge(pageText.toString(), pgResultBuilder);
        			Storage.PageResult pgResult = pgResultBuilder.build();
				statPageResult(pgResult, stat, pattern);
                		continue;
			}
			pageText.append(line + "\n");
		}
		} finally {
                reader.close();
		}
	}

	public static void main(String[] args) throws Exception {
		String files[] = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			files[i] = args[i];
		}
              try {
      	       	
		String urlFilePath = "./url.txt";
		BufferedReader br = new BufferedReader(
                       		 new InputStreamReader(new FileInputStream(urlFilePath)));
                
		String pattern = "";
		try {
		while ((pattern = br.readLine()) != null) {
			// Each pattern's counts start from zero and run on over its files.
			StatResult stat = new StatResult();
			for (int i = 0; i < files.length; i++) {
				File f = new File(files[i]);
				if (f.exists() && f.isFile()) {
					statFile(files[i], stat, pattern);
					System.out.println("Downloaded: " + stat.downloaded + "; Redirected: " + stat.redirected + "; Small files: " + stat.smallFiles);
					System.out.println(pattern + " " + "Num:" + " " + stat.urlFiles);
				}
			}
		}
		} finally {
			br.close();
		}
		
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	
	}
}
