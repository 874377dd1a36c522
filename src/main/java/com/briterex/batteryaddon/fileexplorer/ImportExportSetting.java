/*
 * Simple XML model holding the disabled package names that export writes and import reads.
 */
package com.briterex.batteryaddon.fileexplorer;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Model class for disabled packages
 *
 */
@Root
public class ImportExportSetting {

    /**
     * Serialized as one element holding a child entry for each name.
     */
    @ElementList
	private List<String> disabledPackages;

	public List<String> getDisabledPackages() {
		return disabledPackages;
	}

	public void setDisabledPackages(List<String> disabledPackages) {
		this.disabledPackages = disabledPackages;
	}
}
