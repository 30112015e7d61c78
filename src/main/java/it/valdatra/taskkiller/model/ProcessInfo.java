/*
 * Holds one running process as the list shows it: pid, name, packages, icon, importance, memory in
 * megabytes, and whether it is selected or a system process. Plain setters fill it in, setting the
 * importance also preselects it, and instances sort by name.
 */
package it.valdatra.taskkiller.model;

import android.app.ActivityManager;
import android.graphics.drawable.Drawable;

public final class ProcessInfo implements Comparable {

	private int pid;
	private String name;
	private String[] packages;
	private boolean selected;
	private boolean system;
	private Drawable icon;
	private int priority;
	private float memoryMb;
	
	public final int getPid() {
		return pid;
	}
	public final void setPid(int pid) {
		this.pid = pid;
	}
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final String[] getPackages() {
		return packages;
	}
	public final void setPackages(String[] packages) {
		this.packages = packages;
	}
	public final boolean isSelected() {
		return selected;
	}
	public final void setSelected(boolean selected) {
		this.selected = selected;
	}
	public final boolean isSystem() {
		return system;
	}
	public final void setSystem(boolean system) {
		this.system = system;
	}
	public final Drawable getIcon() {
		return icon;
	}
	public final void setIcon(Drawable icon) {
		this.icon = icon;
	}
	
	/**
	 * Orders by name with String.compareTo, which is case-sensitive: "Zebra" sorts before "apple"
	 * because uppercase letters come first.
	 */
	@Override
	public final int compareTo(Object other) {
		ProcessInfo procInfo = (ProcessInfo) other;
		return name.compareTo(procInfo.name);
	}
	public final int getPriority() {
		return priority;
	}
	/**
	 * This never clears selected, so a process that is already selected stays selected even if it
	 * is later given importance 100.
	 */
	public final void setPriority(int priority) {
		this.priority = priority;
		// Processes outside importance 100, 130 and 200 start out selected
		if (priority != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				&& priority != ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE
				&& priority != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
				selected = true;
	}
	public final float getMemoryMb() {
		return memoryMb;
	}
	public final void setMemoryMb(float memoryMb) {
		this.memoryMb = memoryMb;
	}
}
