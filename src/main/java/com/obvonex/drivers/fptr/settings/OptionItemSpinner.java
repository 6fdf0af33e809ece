package com.obvonex.drivers.fptr.settings;

import android.util.Log;

// Настройка, отображаемая в виде спиннера
public class OptionItemSpinner extends OptionItem
{
	private int selectedItem; // Выбранное значение
	/**
	 * -1 means no value has been set yet. The first value set becomes the baseline for
	 * isValueChanged.
	 */
	private int firstValue = -1; // Начальное значение
	private String[] arrStrings, arrValues; // Массивы с названиями и соответствующими им значениями
	private String prompt; // Подсказка при раскрытии спиннера

	// Конструктор
	public OptionItemSpinner(String name, String title, String description)
	{
		super(name, title, description);
		type = itemType.itSpinner;
	}

	// Получить массив названий
	public String[] getValues()
	{
		return arrStrings;
	}

	// Задать массивы названий и значений
	public void setValues(String[] strings, String[] values)
	{
		// Both arrays are paired by index. Names are shown and values are stored.
		arrStrings = strings;
		arrValues = values;
	}

	// Получить выбранное значение
	public int getSelectedItem()
	{
		return selectedItem;
	}

	// Задать выбранное значение
	public void setSelectedItem(int value)
	{
		// Only the first call fixes the baseline. Later calls just move the selection.
		if (firstValue == -1)
		{
			firstValue = value;
		}
		selectedItem = value;
	}

	// Задать подсказку при раскрытии
	public void setPrompt(String newPrompt)
	{
		prompt = newPrompt;
	}

	// Получить подсказку при раскрытии
	public String getPrompt()
	{
		return prompt;
	}

	// Выбранное значение в виде строки
	@Override
	public String getValueAsString()
	{
		// Out-of-range indexes give "". arrValues must be set before this is called.
		if ((selectedItem >= 0) && (selectedItem < arrValues.length))
		{
			return arrValues[selectedItem];
		}
		else
		{
			return "";
		}
	}

	// Задать значение из строки
	@Override
	public void setValueAsString(String value)
	{
		try
		{
			// With no match, the selection and baseline stay as they were, so an unknown value
			// reports no change.
			for (int i = 0; i < arrValues.length; i++)
			{
				if (arrValues[i].equals(value))
				{
					if (firstValue == -1)
					{
						firstValue = i;
					}
					selectedItem = i;
					break;
				}
			}
		}
		catch (NumberFormatException nfe)
		{
			Log.d("spinner", String.format("error parsing %s", value));
			firstValue = 0;
			selectedItem = 0;
		}
	}

	// Проверка изменения выбранного значения
	@Override
	public boolean isValueChanged()
	{
		// Reports false until some value has been set.
		if (firstValue == -1)
			return false;
		else
			return (firstValue != selectedItem);
	}
}
