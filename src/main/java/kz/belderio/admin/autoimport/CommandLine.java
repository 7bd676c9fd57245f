package kz.belderio.admin.autoimport;

public class CommandLine {
/*
Первая страница - русский, вторая - английский, третья - казахский.

Колонки по порядку:
Кафе
Категория
Блюдо
Описание Не обязательно 
Вес Не обязательно 
Цена
Ингридиенты. Через запятую.
 */
	public static void main(String[] args) throws Exception{
		// Prints each row-level error; printing nothing means the data was saved.
		for (String sError : Importer.importLogic("c:/data.xls"))
			System.err.println(sError);
	}

}
