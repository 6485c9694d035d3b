package com.brametix.model.service;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Display names of categories, cached from the Category table of media.db on first use. */
public class LangService {
	private static final Logger logger = LoggerFactory.getLogger(LangService.class);
	private static final LangService instance = new LangService();

	private Map<String, String> categoryNames;

	public static LangService getInstance() {
		return instance;
	}

	/** The Korean display name of a category; the name itself when the catalogue has none. */
	public synchronized String getCategoryKorName(String categoryName) {
		if (categoryNames == null) {
			categoryNames = loadCategoryNames();
		}
		return categoryNames.getOrDefault(categoryName, categoryName);
	}

	private static Map<String, String> loadCategoryNames() {
		Map<String, String> names = new HashMap<>();
		try (SqlSession session = AMDB.getConnection(DBType.MediaDB).openSession();
				PreparedStatement ps = session.getConnection().prepareStatement("select cateName from Category");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				String name = rs.getString(1);
				if (name != null) names.put(name, name);
			}
		} catch (Exception e) {
			logger.error("Category names not loaded", e);
		}
		return names;
	}
}
