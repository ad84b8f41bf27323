package com.tordabex.prefixer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog that browses folders and lists the files with the chosen extensions. Choosing a folder
 * shows its list, choosing a file tells the listeners and closes the dialog.
 */
public class FileDialog {
	private static final String PARENT_DIR = "..";

	private final Activity activity;
	private final List<FileSelectedListener> fileListeners = new ArrayList<FileSelectedListener>();
	private List<String> extensions;
	private File currentPath;
	/** The entries shown, in the order of their labels. */
	private final List<File> entries = new ArrayList<File>();
	private final List<String> labels = new ArrayList<String>();

	public interface FileSelectedListener {
		void fileSelected(File file);
	}

	public FileDialog(Activity activity, File path) {
		this.activity = activity;
		this.currentPath = path;
	}

	/**
	 * Only files whose names end with one of these extensions are listed.
	 */
	public void setExtensionFilter(List<String> extensions) {
		this.extensions = extensions;
	}

	public void addFileSelectedListener(FileSelectedListener listener) {
		fileListeners.add(listener);
	}

	public void showDialog() {
		loadFileList();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(currentPath.getPath());
		builder.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				File chosen = entries.get(which);
				if (chosen.isDirectory()) {
					currentPath = chosen;
					showDialog();
				} else {
					for (FileSelectedListener listener : fileListeners) {
						listener.fileSelected(chosen);
					}
				}
			}
		});
		builder.show();
	}

	/**
	 * Lists ".." (when there is a parent), then the subfolders, then the matching files, each
	 * sorted by name.
	 */
	private void loadFileList() {
		entries.clear();
		labels.clear();

		if (currentPath.getParentFile() != null) {
			entries.add(currentPath.getParentFile());
			labels.add(PARENT_DIR);
		}

		// listFiles gives null for a folder that is missing or cannot be read.
		File[] files = currentPath.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);

		for (File file : files) {
			if (file.isDirectory()) {
				entries.add(file);
				labels.add(file.getName() + "/");
			}
		}
		for (File file : files) {
			if (file.isFile() && hasExtension(file.getName())) {
				entries.add(file);
				labels.add(file.getName());
			}
		}
	}

	private boolean hasExtension(String name) {
		for (String extension : extensions) {
			if (name.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}
}
