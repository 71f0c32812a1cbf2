package com.tibco.postinstall.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Used by ISMP postinstallation actions to update and delete properties in ASCII files.
 */
public class TIBCOASCIIFileUpdate {
	private static boolean debug = false;
	/*
	 * File names can be full paths, plain file names or wild cards. If environment variable TIBCO_POSTINSTALL_DEBUG =
	 * true is set show debug messages too.
	 */
    public static void main(String[] args) {
		try {
			if (args.length < 5) {
				usage();
				System.exit(1);
			}
			
			debug = false;
			String debugStr = System.getenv("TIBCO_POSTINSTALL_DEBUG");

			if (debugStr != null && debugStr.equalsIgnoreCase("true")) {
				debug = true;
			}

			String filename = args[0];
			String name = args[1];
			String value = args[2];
			String action = args[3];
			String sep = args[4];
			String searchLine = "";
			if(action.equals("setAfter") || action.equals("setBefore")) {
				if(args.length != 6) {
					// setAfter and setBefore need exactly six arguments; every other action
					// ignores any argument past the fifth.
					usage();
					System.exit(1);
				}
				searchLine = args[5];
			}

			// Exceptions thrown here are printed and swallowed, so the process exits normally even
			// when an update fails.
			doCustomActions(filename, name, value, action, sep, searchLine);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param filename
	 * @param name
	 * @param value
	 * @param action
	 * @param sep
	 * @param searchline
	 */
    public static void doCustomActions(String filename, String name, String value, String action, String sep, String searchline) {
		try {
			// Each comma-separated entry is processed on its own, so one command can touch several
			// files with the same edit.
			String[] files = filename.split(",");

			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					int idx = files[i].indexOf("*");

					if (files[i].indexOf("*") != -1) {
						if (debug) {
							System.out.println("TIBCOASCIIFileUpdate: Wildcard specified for " + files[i]);
						}

						String dir;
						String fname;

						String[] flist = null;

						// The directory part is whatever precedes the last platform separator;
						// without one, the wildcard is matched against the current directory.
						int p = files[i].lastIndexOf(File.separator);

						if (p == -1) {
							dir = ".";
						} else {
							dir = files[i].substring(0, files[i].lastIndexOf(File.separator));
						}

						fname = files[i].substring(files[i].lastIndexOf(File.separator) + 1);

						File f = new File(dir);

						// idx comes from indexOf and is always below the length, so this branch
						// never runs and a lone or trailing * goes through the filter path.
						if (idx == files[i].length()) {
							flist = f.list();
						} else {
							TIBCOASCIIFileFilter filter = null;

							idx = fname.indexOf("*");

							// A leading * matches names ending with the rest of the pattern, e.g.
							// "*.tra" keeps names ending in ".tra"; otherwise the text before the
							// first * must be a prefix, e.g. "bw*" keeps names starting with "bw".
							// Anything after a non-leading * is ignored.
							if (idx == 0) {
								filter = new TIBCOASCIIFileFilter(fname.substring(1), false);
							} else {
								filter = new TIBCOASCIIFileFilter(fname.substring(0, idx), true);
							}

							// The listed entries are bare names; the loop below resolves them against dir.
							flist = f.list(filter);
						}

						if (flist != null) {

							for (int j = 0; j < flist.length; j++) {
								flist[j] = new File(dir, flist[j]).getPath();

								if (debug) {
									System.out.println("TIBCOASCIIFileUpdate: " + action + " " + value + " to " + name
									        + " in " + flist[j]);
								}

								if (action.equals("append") || action.equals("prepend")) {
									// The value may hold several tokens joined by sep; each is
									// added on its own so tokens already present are skipped
									// individually. sep is used as a regular expression here.
									String[] vlist = value.split(sep);

									if (vlist != null) {
										if (action.equals("append")) {
											for (int k = 0; k < vlist.length; k++) {
												updatePropertyFile(flist[j], name, vlist[k], action, sep, true);
											}
										} else if (action.equals("prepend")) {
											// Prepending in reverse keeps the original order: for
											// "a:b", b is prepended first and then a, giving
											// "a:b:old".
											for (int k = vlist.length - 1; k >= 0; k--) {
												updatePropertyFile(flist[j], name, vlist[k], action, sep, true);
											}
										}
									}
								}
								else if(action.equals("setBefore")) {
									insertPropertyFile(flist[j], name, value, action, sep, true, searchline, 0);
								}
								else if(action.equals("setAfter")) {
									insertPropertyFile(flist[j], name, value, action, sep, true, searchline, 1);
								}
								else {
									updatePropertyFile(flist[j], name, value, action, sep, true);
								}
							}
						}
					} else {
						if (debug) {
							System.out.println("TIBCOASCIIFileUpdate: " + action + " " + value + " to " + name + " in "
							        + files[i]);
						}

						if (action.equals("append") || action.equals("prepend")) {
							String[] vlist = value.split(sep);

							if (vlist != null) {
								if (action.equals("append")) {
									for (int k = 0; k < vlist.length; k++) {
										updatePropertyFile(files[i], name, vlist[k], action, sep, true);
									}
								} else if (action.equals("prepend")) {
									for (int k = vlist.length - 1; k >= 0; k--) {
										updatePropertyFile(files[i], name, vlist[k], action, sep, true);
									}
								}
							}
						}
						else if(action.equals("setBefore")) {
							insertPropertyFile(files[i], name, value, action, sep, true, searchline, 0);
						}
						else if(action.equals("setAfter")) {
							insertPropertyFile(files[i], name, value, action, sep, true, searchline, 1);
						}
						else {
							updatePropertyFile(files[i], name, value, action, sep, true);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void usage() {
		System.err.println("Usage: TIBCOASCIIFileUpdate fileNames propertyName value action separator [searchLine]");
		System.err.println("\tmultiple filenames can be specified, separated by , (comma)");
		System.err.println("\tfilenames can start or end with * wildcard");
		System.err.println("\taction is one of append, delete, prepend, remove, set, setAfter, setBefore");
		System.err.println("\tseparator for example is : on Unix and ; on Windows");
		System.err.println("\tsearchLine applies only to setAfter or setBefore");
	}
    
	@SuppressWarnings("synthetic-access")
	private static class TIBCOASCIIFileFilter implements FilenameFilter {
		boolean chkStartsWith = false;
		String filterBy;

		/**
		 * @param filter
		 * @param chkStartsWith
		 */
        public TIBCOASCIIFileFilter(String filter, boolean chkStartsWith) {
			this.filterBy = filter;
			this.chkStartsWith = chkStartsWith;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
		 */
		public boolean accept(File dir, String name) {
			if (chkStartsWith) {
				return name.startsWith(filterBy);
			}

			return name.endsWith(filterBy);
		}
	}

	/**
	 * @param pfile
	 * @param pname
	 * @param pvalue
	 * @param action
	 * @param pvs
	 * @param ignoreComments
	 * @return true or false based upon reading content of file "pfile"
	 */
    public static boolean updatePropertyFile(String pfile, String pname, String pvalue, String action, String pvs, boolean ignoreComments) {
		try {
			// Reads the file, edits the lines in memory and writes them back only when something
			// changed or the property was added.
			String[] fcontents = TIBCOUtil.readFile(pfile);

			int ret = updatePropertyFile(fcontents, pname, pvalue, action, pvs, ignoreComments);

			if(ret == 0) {
				TIBCOUtil.updateToFile(pfile, fcontents, 0);
				return true;
			}
			else if(ret == 1) {
				// A property that is missing is added as "name value" on a new last line, except
				// for remove and delete, which leave the file untouched and return false.
				if(!action.toLowerCase().equals("remove") && !action.toLowerCase().equals("delete") ) {
					// the property did not exist for file "pfile", add it as a new line.
					if(fcontents != null) {
						String[] bkpcontents = new String[fcontents.length];
						System.arraycopy(fcontents, 0, bkpcontents, 0, fcontents.length);

						fcontents = new String[bkpcontents.length + 1];
						System.arraycopy(bkpcontents, 0, fcontents, 0, bkpcontents.length);
						fcontents[bkpcontents.length] = pname + " " + pvalue;
					}
					else {
						fcontents = new String[1];
						fcontents[0] = pname + " " + pvalue;
					}

					TIBCOUtil.updateToFile(pfile, fcontents, 0);

					return true;
				}
			}

			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * @param fcontents
	 * @param pname
	 * @param pvalue
	 * @param paction
	 * @param pvs
	 * @param ignoreComments
	 * @return an int value -1, 0 or 1 depending upon the action. -1 = error or nothing updated, 0 = updated, 1 = property did not exist in "fcontents"
	 */
    public static int updatePropertyFile(String[] fcontents, String pname, String pvalue, String paction, String pvs, boolean ignoreComments) {
		// Edits fcontents in place. Every matching line is changed, not just the first. Returns 1
		// only when no line holds the property, -1 when one does but nothing changed, and 0
		// otherwise.
		try {
			boolean isFileUpdate = false;
			boolean isPropExists = false;

			for (int i = 0; fcontents != null && i < fcontents.length; i++) {
				String ln = fcontents[i];
				int idx = ln.indexOf(pname);

				if (idx != -1) {
					// A line counts only if the name is at column 0 or the trimmed line starts
					// with the name or with a comment marker (#, ; or rem). Commented lines are
					// dropped when ignoreComments is true.
					if (idx == 0 || ((ln.trim().startsWith("#") || ln.trim().startsWith(";") || ln.trim().startsWith(pname) || ln.trim().toLowerCase().startsWith("rem"))
					        && !(ignoreComments && (ln.trim().startsWith("#") || ln.trim().startsWith(";") || ln.trim().toLowerCase().startsWith("rem"))))) {
						// line may hold the property
					}
					else {
						continue;
					}

					if(ln.trim().length() == 0) {
						continue;
					}

					// Rejects lines where the name is only the start of a longer key, such as
					// tmpdirTRA when looking for tmpdir.
					if(!isStringHasValidProperty(ln, pname)) {
						continue;
					}

					// find where the value starts after the property name and its separator
					int replaceIdx = getValueIndex(pname, ln);

					String lhs = ln;
					String value = "";

					try {
						if (replaceIdx != -1) {
							lhs = ln.substring(0, replaceIdx);
							value = ln.substring(replaceIdx);
						}
						else if(!lhs.equals(pname)) {
							// it is not same propname coming again and again
							// e.g, propname = tmpdir and another property is tmpdirTRA
							// where key of both property is same but value is different.
							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					isPropExists = true;

					// this check is need because lhs = pname and "value" is "" then
					// newly created property will have no space between them.
					if(lhs.equals(pname)) {
						lhs += " ";
					}

					// Actions are compared case-insensitively here but case-sensitively in
					// doCustomActions, which therefore decides which branch gets to run.
					if (paction.toLowerCase().equals("append")) {
						// append pvalue to ln if it is not already exist
						if (isTokenExists(value, pvalue, pvs)) {
							continue;
						}

						if (value.length() > 0) {
							value = lhs + value + pvs + pvalue;
						} else {
							value = lhs + pvalue;
						}
					} else if (paction.toLowerCase().equals("prepend")) {
						// prepend pvalue to ln if it is not already exist
						if (isTokenExists(value, pvalue, pvs)) {
							continue;
						}

						if (value.length() > 0) {
							value = lhs + pvalue + pvs + value;
						} else {
							value = lhs + pvalue;
						}
					} else if (paction.toLowerCase().equals("remove")) {
						// remove makes the whole line empty; the line stays in the file as a blank
						// line.
						value = "";
					} else if (paction.toLowerCase().equals("set") || paction.toLowerCase().equals("setafter") || paction.toLowerCase().equals("setbefore")) {
						// set new value for the property
						value = lhs + pvalue;
					} else if (paction.toLowerCase().equals("delete")) {
						// delete existing value pvalue from property
						if (!isTokenExists(value, pvalue, pvs)) {
							continue;
						}

						// Wrapping both sides in pvs makes sure only whole tokens match: "a:ab:b"
						// with token "ab" becomes ":a:b:", and the outer separators are then
						// stripped. Only the first character of pvs is stripped.
						value = TIBCOUtil.replaceAll(pvs + value + pvs, pvs + pvalue + pvs, pvs);
						value = removeLeadingAndTrailingPropertyValueSeparator(value, pvs.charAt(0));
						value = lhs + value;
					}

					fcontents[i] = value;

					isFileUpdate = true;
				}
			}

			if (!isPropExists && !isFileUpdate) {
				return 1;
			} else if (!isFileUpdate) {
				return -1;
			}

			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Like updatePropertyFile, but a missing property is placed relative to the first line
	 * containing searchline: before it when position is 0, otherwise after it. If searchline is not
	 * found, the property is appended at the end.
	 */
	public static boolean insertPropertyFile(String pfile, String pname, String pvalue, String paction, String pvs,
	        boolean ignoreComments, String searchline, int position) {
		try {
			String[] fcontents = TIBCOUtil.readFile(pfile);

			int ret = updatePropertyFile(fcontents, pname, pvalue, paction, pvs, ignoreComments);

			if (debug) {
				System.out.println("insertPropertyFile: ret=" + ret);
			}

			if(ret == 0) {
				if (debug) {
					System.out.println("insertPropertyFile: pname=" + pname + " exist in " + pfile);
				}

				TIBCOUtil.updateToFile(pfile, fcontents, 0);
				return true;
			}
			else if(ret == 1) {
				if (paction.equalsIgnoreCase("setBefore") || paction.equalsIgnoreCase("setAfter")) {
					if(fcontents != null) {
						if (debug) {
							System.out.println("insertPropertyFile: pname=" + pname + " does not exist in " + pfile);
						}

						int j = 0;
						boolean found = false;

						if (searchline != null && searchline.length() > 0) {
							if (debug) {
								System.out.println("insertPropertyFile: search for " + searchline + " in " + pfile);
							}

							for (j = 0; j < fcontents.length; j++) {
								if (fcontents[j].indexOf(searchline) != -1) {
									if (debug) {
										System.out.println("insertPropertyFile: found " + searchline + " at line="
										        + (j + 1));
									}
									found = true;
									break;
								}
							}
						}

						String[] bkpcontents = new String[fcontents.length + 1];

						if (found) {
							if (position == 0) {
								// Insert before line j: lines 0..j-1, then the new line, then the
								// rest shifted down by one. For j=2 in a 5-line file the new line
								// becomes index 2.
								System.arraycopy(fcontents, 0, bkpcontents, 0, j);
								bkpcontents[j] = pname + " " + pvalue;
								System.arraycopy(fcontents, j, bkpcontents, j + 1, fcontents.length - j);
								if (debug) {
									System.out.println("insertPropertyFile: insert " + bkpcontents[j] + " at line="
									        + (j + 1));
								}
							} else {
								// Insert after line j: lines 0..j, then the new line at j+1. The
								// tail copy is skipped when j is the last line.
								System.arraycopy(fcontents, 0, bkpcontents, 0, j + 1);
								bkpcontents[j + 1] = pname + " " + pvalue;
								if (debug) {
									System.out.println("insertPropertyFile: append " + bkpcontents[j + 1] + " at line="
									        + (j + 2));
								}
								if (j + 1 < fcontents.length) {
									System.arraycopy(fcontents, j + 1, bkpcontents, j + 2, fcontents.length - (j + 1));
								}
							}
						} else {
							if (debug) {
								System.out.println("insertPropertyFile: searchline " + searchline + " not found");
								System.out.println("insertPropertyFile: append: " + pname + " " + pvalue + " at line="
								        + fcontents.length);
							}

							System.arraycopy(fcontents, 0, bkpcontents, 0, fcontents.length);
							bkpcontents[fcontents.length] = pname + " " + pvalue;
						}

						fcontents = bkpcontents;
					}
					else {
						fcontents = new String[1];
						fcontents[0] = pname + " " + pvalue;
					}

					TIBCOUtil.updateToFile(pfile, fcontents, 0);

					return true;
				}
			}
			else {
				// ret -1 means the property exists but was left unchanged, so the file is not
				// rewritten.
				if (debug) {
					System.out.println("insertPropertyFile: pname=" + pname + " " + pvalue + " already exist in "
					        + pfile);
				}
				return false;
			}

			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * @param value
	 * @param pvs
	 * @return a value, either empty or for a separated by pvs removing the leading and trailing separators.
	 */
    public static String removeLeadingAndTrailingPropertyValueSeparator(String value, char pvs) {
		try {
			if (value == null || value.length() == 0) {
				return value;
			}

			int idx = value.indexOf(pvs);

			// Strips every leading separator, e.g. "::a:" becomes "a:" before the trailing pass.
			while (idx == 0 && value.length() > 0) {
				if (value.length() == 1) {
					value = "";
				} else {
					value = value.substring(1);
				}

				idx = value.indexOf(pvs);
			}

			if (value == null || value.length() == 0) {
				return value;
			}

			// for trailing ones
			idx = value.lastIndexOf(pvs);

			while (idx != -1 && value.length() > 0 && idx + 1 == value.length()) {
				if (value.length() == 1) {
					value = "";
				} else {
					value = value.substring(0, idx);
				}

				idx = value.lastIndexOf(pvs);
			}

			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * @param pname
	 * @param line
	 * @param separator
	 * @return gets index of property value in line ignoring spaces after the "separator" provided
	 */
    public static int getIndexOfPropValueForPropSeparator(String pname, String line, char separator) {
		// If pname is absent, pidx is -1 and the substring starts at pname.length()-1, so the
		// search runs on the wrong slice; callers look up pname first.
		int pidx = line.indexOf(pname);
		String rs = "";

		try {
			rs = line.substring(pidx + pname.length());
		} catch (Exception e) {
			
		}

		int idx = rs.indexOf(separator);

		if (idx != -1) {
			// Points just past the separator, then skips spaces. If the line ends there, the index
			// equals the line length, so the value is empty.
			idx = pidx + pname.length() + idx + 1;

			try {
				while (line.charAt(idx) == ' ') {
					idx++;
				}
			} catch (Exception e) {
				
			}
		}
		return idx;
	}

	/**
	 * @param src
	 * @param token
	 * @param tsp
	 * @return a boolean value true if "token" is exist in "src" separated by "tsp" otherwise false
	 */
    public static boolean isTokenExists(String src, String token, String tsp) {
		if (src == null || token == null || tsp == null) {
			return false;
		}

		// A blank separator falls back to the platform path separator, so spaces cannot act as the
		// token delimiter.
		if (tsp.trim().length() == 0) {
			tsp = File.pathSeparator;
		}

		src = tsp + src + tsp;

		String tk2 = token;

		if (token.indexOf(tsp) != 0) {
			tk2 = tsp + tk2;
		}

		// tk2 gets a trailing separator unless the token already ends with one. For src "a:b",
		// token "b" and tsp ":", the search is for ":b:" in ":a:b:".
		if (token.length() != tsp.length() + token.lastIndexOf(tsp)) {
			tk2 = tk2 + tsp;
		}

		if (src.indexOf(tk2) != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param pname
	 * @param line
	 * @return index of the value in a line
	 */
    public static int getValueIndex(String pname, String line) {
		// Separators are tried in order: '=', then ':', then space. The first that follows the
		// name is used.
		int idx = getIndexOfPropValueForPropSeparator(pname, line, '=');
		if (idx == -1) {

			idx = getIndexOfPropValueForPropSeparator(pname, line, ':');

			if (idx != -1) {
				// before accepting it has to be checked because it can be C:\\xyz\b.txt
				String chk = line.trim();
				int pscidx = chk.indexOf(':');

				if (pscidx != -1) {
					int pscidx2 = chk.indexOf(' ');

					if (pscidx2 < pscidx && pscidx2 != -1) {
						try {
							String chk2 = chk.substring(pscidx2, pscidx);

							if (chk2.trim().length() > 0) {
								idx = -1;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		if (idx == -1) {
			idx = getIndexOfPropValueForPropSeparator(pname, line, ' ');
		}
		return idx;
	}

	/**
	 * @param ln
	 * @param pname
	 * @return Tells whether the "ln"ed string has the property identified by "pname"ed string.
	 */
    public static boolean isStringHasValidProperty(String ln, String pname) {
		int idx = ln.indexOf(pname);

		if (idx == -1) {
			return false;
		}

		// only spaces may stand between the property name and its separator
		int replaceIdx = getValueIndex(pname, ln);

		if (replaceIdx != -1) {
			String chk = ln.trim();
			int pscidx = chk.indexOf('=');
			if (pscidx == -1) {
				pscidx = chk.indexOf(':');

				if (pscidx != -1) {
					int pscidx2 = chk.indexOf(' ');

					if (pscidx2 < pscidx && pscidx2 != -1) {
						try {
							String chk2 = chk.substring(pscidx2, pscidx);

							if (chk2.trim().length() > 0) {
								pscidx = pscidx2;
							}
						} catch (Exception e) {
							
						}
					}
				}
			}

			if (pscidx == -1) {
				pscidx = chk.indexOf(' ');
			}

			idx = chk.indexOf(pname);

			// Walks from the end of the name to the separator and fails on any non-space
			// character. Example: "tmpdirX=1" fails for tmpdir because of the X.
			for (int idx2 = idx + pname.length(); idx2 != pscidx && idx2 < chk.length(); idx2++) {
				if (chk.charAt(idx2) != ' ') {
					return false;
				}
			}
		}
		return true;
	}
}
