package com.welranex.nques.user.dto.response;

import java.util.List;

/**
 * The country list of /api/base/common/countries, also bundled as the region.json asset.
 */
public class Countrys {

	private List<ItemsBean> items;

	public List<ItemsBean> getItems() {
		return items;
	}

	public static class ItemsBean {

		private String name;

		/**
		 * ISO 3166 two-letter code, e.g. "US".
		 */
		private String alpha2;

		/**
		 * Calling codes without the plus sign, e.g. "1 242".
		 */
		private List<String> dialCodes;

		public String getName() {
			return name;
		}

		public String getAlpha2() {
			return alpha2;
		}

		public List<String> getDialCodes() {
			return dialCodes;
		}
	}

}
