/*
 * Collects cells into rows and renders them as a left-aligned text table, where a null entry in
 * rows stands for a separator line. Callers use addCell for each value, br to end a row and
 * newSeparator for a rule. toString closes any open row, then sizes each column to its longest
 * cell.
 */
package kz.belderio.logs;

import java.util.ArrayList;
import java.util.List;

/**
 * Текстовая таблица для журналов: ячейки по строкам, разделители между блоками.
 */
public class LogTableFormatter {

	private final List<List<String>> rows = new ArrayList<List<String>>();
	private List<String> row = new ArrayList<String>();
	private final int iPadding;
	private final boolean bBorder;

	public LogTableFormatter(int iPadding, boolean bBorder) {
		this.iPadding = iPadding;
		this.bBorder = bBorder;
	}

	public void addCell(Object value) {
		row.add(String.valueOf(value));
	}

	public void br() {
		rows.add(row);
		row = new ArrayList<String>();
	}

	public void newSeparator() {
		// An open row is closed first so the rule falls below it; an empty pending row is not
		// flushed.
		if (!row.isEmpty())
			br();
		rows.add(null);
	}

	public String toString() {
		// toString changes rows, but a second call adds nothing because the pending row is then
		// empty.
		if (!row.isEmpty())
			br();
		List<Integer> listWidth = new ArrayList<Integer>();
		for (List<String> r : rows)
			for (int f = 0; r != null && f < r.size(); f++) {
				if (listWidth.size() <= f)
					listWidth.add(0);
				listWidth.set(f, Math.max(listWidth.get(f), r.get(f).length()));
			}
		String sBorder = bBorder ? "|" : "";
		String sPadding = " ".repeat(iPadding);
		StringBuilder sb = new StringBuilder();
		for (List<String> r : rows) {
			for (int f = 0; f < listWidth.size(); f++) {
				if (r == null) {
					// A separator spans the width plus both paddings per column: widths 3 and 5,
					// padding 1 and a border give +-----+-------+.
					sb.append(bBorder ? "+" : "").append("-".repeat(listWidth.get(f) + 2 * iPadding));
				} else {
					// Short rows are padded with empty cells so every line has the same number of
					// columns.
					String sCell = f < r.size() ? r.get(f) : "";
					sb.append(sBorder).append(sPadding).append(sCell)
						.append(" ".repeat(listWidth.get(f) - sCell.length())).append(sPadding);
				}
			}
			// Row lines end with a closing border and separator lines with a closing plus, or
			// nothing when there is no border.
			sb.append(r == null ? (bBorder ? "+" : "") : sBorder).append("\n");
		}
		return sb.toString();
	}
}
