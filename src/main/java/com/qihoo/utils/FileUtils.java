/*
 * Static helpers that delete files and directory trees, trim a directory below a byte budget by
 * removing its oldest entries first, move a file, and turn a byte count into short text. delete
 * removes children before their parent, and clearDirectory deletes each child through it.
 * limitDirectorySize deletes the top-level entries directly. renameFile renames in place when both
 * paths share a parent and otherwise copies, then deletes the source. No method reports failure:
 * File.delete results are ignored and exceptions are swallowed.
 */
package com.qihoo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * 文件操作相关工具类
 * 
 */
public final class FileUtils {

	/**
	 * Throwing here keeps the class from being instantiated, even through reflection.
	 */
	private FileUtils() {
		throw new AssertionError();
	}

	/**
	 * 删除 fileOrDirectory 文件，如果是目录递归删除
	 * 
	 * @param fileOrDirectory 需要删除文件或目录
	 */
	public static void delete(File fileOrDirectory) {
		if (fileOrDirectory == null) {
			return;
		}
		// Children go first because File.delete removes a directory only when it is empty. A null
		// listFiles result skips straight to the final delete.
		if (fileOrDirectory.isDirectory()) {
			File[] files = fileOrDirectory.listFiles();
			if (files != null && files.length > 0) {
				for (File child : files) {
					delete(child);
				}
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * 清除指定的目录
	 * 
	 * @param directory 需要清除的目录
	 */
	public static void clearDirectory(File directory) {
		// Only the contents are removed. The directory itself stays, unlike with delete.
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		if (files != null && files.length > 0) {
			for (File child : files) {
				delete(child);
			}
		}
	}

	/**
	 * 限制指定目录占有空间的大小，如果目录所有文件总大小超过 limitSize, 将删除该目录的一部分文件，保证所有文件总大小
	 * 至多剩余toSize
	 * 
	 * @param directory 需要限制空间大小的目录
	 * @param limitSize 限制空间大小的阀值，字节单位
	 * @param toSize 限制空间大小后的剩余大小，字节单位
	 */
	public static void limitDirectorySize(File directory, long limitSize,
			long toSize) {
		if (directory == null || !directory.isDirectory() || limitSize < 1
				|| toSize < 1) {
			return;
		}
		// toSize is capped at limitSize. With limitSize 100 and toSize 150, trimming stops once
		// the total falls below 100.
		if (toSize > limitSize) {
			toSize = limitSize;
		}
		long totalSize = 0;
		File[] files = directory.listFiles();
		if (files != null && files.length > 0) {
			for (File child : files) {
				totalSize += child.length();
			}
		}
		if (totalSize <= limitSize) {
			return;
		}
		// Entries are sorted by lastModified in ascending order, so the oldest are deleted first.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				int result = 0;
				try {
					long difference = lhs.lastModified() - rhs.lastModified();
					if (difference > 0) {
						result = 1;
					} else if (difference < 0) {
						result = -1;
					}
				} catch (Exception e) {
				}
				return result;
			}
		});
		// The loop stops as soon as the running total is strictly below toSize. For example, with
		// a total of 120, toSize 100 and oldest sizes 15 then 10, the total goes 105 and then 95,
		// so the loop stops after the second file.
		for (File file : files) {
			totalSize -= file.length();
			// 删除该文件
			file.delete();
			if (totalSize < toSize) {
				break;
			}
		}
	}

	/**
	 * 重命名指定文件
	 * 
	 * @param oldFile 需要重命名的文件
	 * @param newFile 重命名后的文件
	 */
	public static void renameFile(File oldFile, File newFile) {
		// Canonical paths make different spellings of the same file compare equal. If resolving
		// fails, the absolute paths are used instead.
		try {
			oldFile = oldFile.getCanonicalFile();
			newFile = newFile.getCanonicalFile();
		} catch (Exception e) {
			oldFile = new File(oldFile.getAbsolutePath());
			newFile = new File(newFile.getAbsolutePath());
		}
		if (!oldFile.exists()) {
			return;
		}
		// Returning here stops a rename onto itself; otherwise the next step would delete the
		// file.
		if (oldFile.equals(newFile)) {
			return;
		}
		// Any existing target is removed first so the rename or copy does not collide with it.
		newFile.delete();
		// With the same parent directory, a plain rename is enough.
		if (oldFile.getParentFile().equals(newFile.getParentFile())) {
			oldFile.renameTo(newFile);
			return;
		}
		FileInputStream in = null;
		FileOutputStream out = null;
		// The source is deleted only after a complete copy, so it survives any failed copy.
		boolean copied = false;
		try {
			in = new FileInputStream(oldFile);
			out = new FileOutputStream(newFile);
			StreamUtils.copy(in, out);
			copied = true;
		} catch (Exception e) {
		} finally {
			CloseUtils.close(in);
			CloseUtils.close(out);
			if (copied) {
				oldFile.delete();
			}
		}
	}

	/**
	 * 格式化文件大小，如 100K, 2.1M, 3.5G, 如果小于等于零返回 "0B"
	 * 
	 * @param size 文件大小，字节单位
	 * @return 返回格式化的文件大小值
	 */
	public static String formatFileSize(long size) {
		// Zero and negative sizes both produce 0B.
		if (size <= 0) {
			return "0B";
		}
		String[] unit = new String[] { "B", "K", "M", "G" };
		int step = 0;
		float value = size;
		// The value is divided by 1024 per unit step. For example, 2202009 becomes 2.0999 after
		// two steps and prints as 2.1M. 102400 becomes 100.0, loses its trailing .0, and prints as
		// 100K.
		while (value >= 1024) {
			value /= 1024;
			step++;
		}
		String formatValue = String.format(Locale.getDefault(), "%.01f", value);
		if (formatValue.endsWith(".0")) {
			formatValue = formatValue.substring(0, formatValue.length() - 2);
		}
		return formatValue + unit[step];
	}
}
