/*
 * Builds one SQLite file per call from the Mongo records of every table in the map, for a single
 * language. For each table it reads the model class's public fields to emit CREATE TABLE
 * statements. It then builds one parameterised INSERT with the same column order and walks the
 * stored records ordered by ID, binding each field in turn. addFieldStructure, addPrep and
 * addFieldValue are the column, placeholder and value halves of one per-field mapping and must
 * stay in step.
 */
package kz.belderio;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kz.belderio.cache.OnePassCache;
import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.anotations.AnnotationExport;
import kz.belderio.db.model.anotations.AnnotationIncusiveList;
import kz.belderio.db.model.anotations.AnnotationMultiLangString;
import kz.belderio.db.model.anotations.AnnotationNoExportIndex;
import kz.belderio.db.model.anotations.AnnotationNotExported;

/**
 * Класс для выгрузки данных в базу SQLite.
 * 
 *
 */
public class DbExport {

	/**
	 * Выгрузить в базу SQLite.
	 * 
	 * @param sPath
	 *            Путь для выгрузки.
	 * @param map
	 *            Список таблиц.
	 * @param lang
	 *            Язык.
	 */
	public final static void export(final String sPath, final Map<String, Class> map,
			final InterfaceConstants.LANGS lang) {
		// Created once per call and passed to every related-column lookup below, across all
		// tables.
		final OnePassCache onePassCache = new OnePassCache();

		Connection c = null;
		Statement stmt = null;
		try {
			Class.forName("org.sqlite.JDBC");

			final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// The file name is the output directory, the current date as yyyyMMdd and the
			// language, for example <dir>/yyyyMMdd_RU.sqlite. Deleting any existing file first
			// lets a rerun on the same day start from an empty database, where CREATE TABLE would
			// otherwise fail on existing tables.
			final String sFullPath = sPath + "/" + sdf.format(new Date()) + "_" + lang + ".sqlite";
			final File file = new File(sFullPath);
			file.delete();

			c = DriverManager.getConnection("jdbc:sqlite:" + sFullPath);
			stmt = c.createStatement();

			for (final String sTableName : map.keySet()) {

				// Создадим структуру

				final StringBuilder sbSQL = new StringBuilder("");
				// The first pass over the model's public fields builds the column list; fields
				// marked AnnotationNotExported are left out entirely.
				for (final Field field : map.get(sTableName).getFields()) {
					if (field.getAnnotation(AnnotationNotExported.class) != null) {
						continue;
					}

					final String sFieldName = field.getName().toLowerCase();
					// A field marked AnnotationIncusiveList becomes its own link table named table
					// + "2" + field instead of a column in the main table. For example, cafe and
					// types give cafe2types(cafe int, types int).
					if (field.getAnnotation(AnnotationIncusiveList.class) != null) {

						// Связаный список.
						final String sql = "CREATE TABLE " + sTableName + "2" + sFieldName + "(" + sTableName
								+ " int NOT NULL" + ", " + sFieldName + " int NOT NULL" + ")";
						stmt.executeUpdate(sql);

					} else {

						if (sbSQL.length() > 0)
							sbSQL.append(" , ");

						// The field named id, in any case, becomes the primary key, which is why
						// duplicate IDs are skipped during the inserts below.
						if ("id".equals(sFieldName)) {
							sbSQL.append("id int PRIMARY KEY NOT NULL");
						} else {
							addFieldStructure(field, sFieldName, sbSQL);

							final AnnotationExport annotationExport = field
									.getAnnotation(AnnotationExport.class);
							if (annotationExport != null) {
								// Each comma-separated name in column() is looked up as a public
								// field of foreign() and added as an extra column named
								// local_prefix() plus that name, typed from the foreign field.
								// Spaces are trimmed, so "name, phone" yields two columns.
								for (String sFieldRelated : annotationExport.column().split(",")) {
									if (sbSQL.length() > 0)
										sbSQL.append(" , ");
									sFieldRelated = sFieldRelated.trim();
									final Field fieldRelated = annotationExport.foreign().getField(sFieldRelated);
									addFieldStructure(fieldRelated, annotationExport.local_prefix()
											+ sFieldRelated, sbSQL);
								}
							}
						}

					}
				}
				final String sSQL = "CREATE TABLE " + sTableName + " " + "(" + sbSQL.toString() + ")";
				stmt.executeUpdate(sSQL);

				// Добавим значения.
				final StringBuilder sbFields = new StringBuilder();
				final StringBuilder sbValues = new StringBuilder();
				// The second pass repeats the same skips and expansions to list the INSERT columns
				// and "?" placeholders in the order the value loop binds them; a change to one
				// pass has to be made in all three.
				for (final Field field : map.get(sTableName).getFields()) {
					if (field.getAnnotation(AnnotationNotExported.class) != null) {
						continue;
					}

					final String sFieldName = field.getName().toLowerCase();
					if (field.getAnnotation(AnnotationIncusiveList.class) != null) {
						continue;
					}
					if ("id".equals(sFieldName)) {

						if (sbFields.length() > 0)
							sbFields.append(" , ");
						if (sbValues.length() > 0)
							sbValues.append(" , ");

						sbFields.append(sFieldName);
						sbValues.append("?");

					} else {

						if (sbFields.length() > 0)
							sbFields.append(" , ");
						if (sbValues.length() > 0)
							sbValues.append(" , ");

						addPrep(sbFields, sbValues, field, sFieldName);

						final AnnotationExport annotationExport = field
								.getAnnotation(AnnotationExport.class);
						if (annotationExport != null) {
							for (String sFieldRelated : annotationExport.column().split(",")) {
								if (sbFields.length() > 0)
									sbFields.append(" , ");
								if (sbValues.length() > 0)
									sbValues.append(" , ");
								sFieldRelated = sFieldRelated.trim();
								final Field fieldRelated = annotationExport.foreign().getField(sFieldRelated);
								addPrep(sbFields, sbValues, fieldRelated, annotationExport.local_prefix()
										+ sFieldRelated);
							}
						}

					}
				}

				System.out.println();
				final PreparedStatement prep = c.prepareStatement("insert into " + sTableName + "("
						+ sbFields.toString() + ") values (" + sbValues.toString() + ");");

				c.setAutoCommit(false);

				// Tracks IDs already inserted into this table, so a second record with the same ID
				// is skipped rather than breaking the primary key.
				final Set<Integer> setProcessed = new HashSet<Integer>();

				for (final Object obj : MongoService.ds.find(map.get(sTableName)).order("ID")) {

					final int ID = obj.getClass().getField("ID").getInt(obj);
					if (setProcessed.contains(ID))
						continue;

					setProcessed.add(ID);

					// JDBC parameter indexes start at 1; the counter is shared with addFieldValue,
					// which advances it itself for the second column of a multi-language string.
					final AtomicInteger iCounter = new AtomicInteger(1);
					for (final Field field : map.get(sTableName).getFields()) {
						if (field.getAnnotation(AnnotationNotExported.class) != null) {
							continue;
						}

						final String sFieldName = field.getName().toLowerCase();

						if (field.getAnnotation(AnnotationIncusiveList.class) != null) {
							final Set<Integer> setValues = (Set<Integer>) field.get(obj);
							final PreparedStatement prepFK = c.prepareStatement("insert into " + sTableName + "2"
									+ sFieldName + " values (?, ?);");
							// Each element of the set becomes a row (owner ID, element) in the
							// link table; an empty set adds no rows.
							for (final Integer FK : setValues) {
								prepFK.setInt(1, obj.getClass().getField("ID").getInt(obj));
								prepFK.setInt(2, FK);
								prepFK.executeUpdate();
							}
							prepFK.close();
							continue;
						}

						if ("id".equals(sFieldName)) {

							System.out.println(map.get(sTableName).getSimpleName() + " id="
									+ field.getLong(obj));
							prep.setLong(iCounter.get(), field.getLong(obj));
							iCounter.incrementAndGet();

						} else {
							final Object value = field.get(obj);
							addFieldValue(prep, field, iCounter, value, lang);
							iCounter.incrementAndGet();

							final AnnotationExport annotationExport = field
									.getAnnotation(AnnotationExport.class);
							if (annotationExport != null) {

								for (String sFieldRelated : annotationExport.column().split(",")) {
									sFieldRelated = sFieldRelated.trim();
									final Field fieldRelated = annotationExport.foreign().getField(
											sFieldRelated);
									// The annotated field itself holds the foreign record's ID;
									// the related value is taken from the cache by foreign class,
									// that ID and the column name.
									final int ID_RELATED = field.getInt(obj);

									addFieldValue(
											prep,
											fieldRelated,
											iCounter,
											onePassCache.getValue(annotationExport.foreign(), ID_RELATED,
													sFieldRelated), lang);

									iCounter.incrementAndGet();
								}

							}
						}

					}
					prep.executeUpdate();

				}
				// Auto-commit is off, so all rows of this table, link-table rows included, are
				// committed together here.
				c.commit();
				prep.close();
			}
			stmt.close();
			c.close();
		} catch (final Exception e) {
			// Any failure, reflection and SQL errors included, is rethrown as an Error and ends
			// the whole export; finally still closes the connection and ignores a failure while
			// closing.
			throw new Error(e);
		} finally {
			try {
				if (c != null)
					c.close();
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * Plain types are chosen from the lower-cased generic type text: primitive int gives "int" and
	 * Integer gives "class java.lang.integer", both mapped to int; long maps to int, bool to bool,
	 * double gets no declared type, anything else is text. A multi-language field gets a text
	 * column plus, unless AnnotationNoExportIndex is present, a second one with a trailing
	 * underscore, e.g. name and name_.
	 */
	private static void addFieldStructure(final Field field, final String sLocalName,
			final StringBuilder sbSQL) {
		if (field.getAnnotation(AnnotationMultiLangString.class) == null) {
			final String sClassName = field.getGenericType().toString().toLowerCase();
			sbSQL.append(" \"" + sLocalName + "\" ");
			if (sClassName.startsWith("int") || sClassName.endsWith("integer")) {
				sbSQL.append(" int ");
			} else if (sClassName.startsWith("long")) {
				sbSQL.append(" int ");
			} else if (sClassName.startsWith("bool")) {
				sbSQL.append(" bool ");
			} else if (sClassName.startsWith("double")) {
				// Тип колонки не указывается.
			} else {
				sbSQL.append(" text ");
			}
		} else {
			sbSQL.append(" " + sLocalName + " ");
			sbSQL.append(" text ");
			if (!field.isAnnotationPresent(AnnotationNoExportIndex.class)) {
				sbSQL.append(" , ");
				sbSQL.append(" " + sLocalName + "_ ");
				sbSQL.append(" text ");
			}
		}

	}

	/**
	 * Mirrors addFieldStructure for the INSERT: one quoted column and one placeholder, or for a
	 * multi-language string the column plus its underscore twin with "?,?" unless
	 * AnnotationNoExportIndex is present.
	 */
	private static void addPrep(final StringBuilder sbFields, final StringBuilder sbValues,
			final Field field, final String sFieldName) {

		if (field.getAnnotation(AnnotationMultiLangString.class) == null) {

			sbFields.append("\"" + sFieldName + "\"");
			sbValues.append("?");

		} else {
			if (field.isAnnotationPresent(AnnotationNoExportIndex.class)) {
				sbFields.append(sFieldName);
				sbValues.append("?");
			} else {
				sbFields.append(sFieldName + "," + sFieldName + "_");
				sbValues.append("?,?");
			}
		}

	}

	/**
	 * Binds one value at the counter position using the same type tests as addFieldStructure, with
	 * null bound as SQL NULL. A failure while binding a plain field is printed with the value and
	 * field and not rethrown.
	 */
	@SuppressWarnings("unchecked")
	private static void addFieldValue(final PreparedStatement prep, final Field field,
			final AtomicInteger iCounter, final Object value, final InterfaceConstants.LANGS lang)
			throws Exception {

		if (field.getAnnotation(AnnotationMultiLangString.class) == null) {

			final String sClassName = field.getGenericType().toString().toLowerCase();
			try {
				if (value != null) {
					if (sClassName.startsWith("int") || sClassName.endsWith("integer")) {
						prep.setInt(iCounter.get(), (Integer) value);
					} else if (sClassName.startsWith("long")) {
						prep.setLong(iCounter.get(), (Long) value);
					} else if (sClassName.startsWith("bool")) {
						prep.setBoolean(iCounter.get(), (Boolean) value);
					} else if (sClassName.startsWith("double")) {
						// Значение не выставляется.
					} else {
						prep.setString(iCounter.get(), value + "");
					}
				} else {
					prep.setNull(iCounter.get(), Types.NULL);
				}
			} catch (Throwable e) {
				System.out.println(value + "=" + field);
				e.printStackTrace();
			}

		} else {
			// Only the export language is written, and a missing entry becomes the string "null"
			// through the concatenation. Unless AnnotationNoExportIndex is present, the counter is
			// advanced here and a lower-cased copy fills the underscore column, e.g. "Кафе" gives
			// "кафе". The caller's increment then moves past both columns.
			final Map<InterfaceConstants.LANGS, String> mapValue = (Map<InterfaceConstants.LANGS, String>) value;
			prep.setString(iCounter.get(), mapValue.get(lang) + "");
			if (!field.isAnnotationPresent(AnnotationNoExportIndex.class)) {
				iCounter.incrementAndGet();
				prep.setString(iCounter.get(), (mapValue.get(lang) + "").toLowerCase());
			}
		}

	}

}
