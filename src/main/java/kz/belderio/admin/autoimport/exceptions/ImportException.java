/*
 * Checked exception carrying the row and cell where an import failed, plus a message; toString
 * joins all three into one Russian text.
 */
package kz.belderio.admin.autoimport.exceptions;

public class ImportException extends Exception {
	private static final long serialVersionUID = -7704748164297477266L;
	public int row, cell;
	public String message;
	
	public ImportException(int row, int cell, String message) {
		this.row = row;
		this.cell = cell;
		this.message = message;
	}
	
	@Override
	public String toString() {
		return "В строке="+row+" ячейке="+cell+" "+message;
	}
}
