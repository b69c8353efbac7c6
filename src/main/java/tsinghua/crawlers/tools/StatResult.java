/*
 * Holds the running page counters shared across one pattern's files.
 */
package tsinghua.crawlers.tools;

class StatResult {
	long downloaded = 0;
	long redirected = 0;
	long smallFiles = 0;
	long urlFiles = 0;
}
