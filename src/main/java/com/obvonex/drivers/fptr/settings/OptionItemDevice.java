package com.obvonex.drivers.fptr.settings;

public class OptionItemDevice extends OptionItem
{
	// Название
	private String deviceName;
	// Адрес устройства
	private String deviceAddr;
	// Порт устройства
	private String devicePort;

	// Конструктор
	public OptionItemDevice(String name, String title, String description)
	{
		super(name, title, description);
		type = itemType.itDevice;
		// Empty rather than null, so getValueAsString never yields "null".
		deviceName = "";
		deviceAddr = "";
		devicePort = "";
	}

	// Получить текущее название устройства
	public String getDeviceName()
	{
		return deviceName;
	}

	// Получить текущий адрес устройства
	public String getDeviceAddr()
	{
		return deviceAddr;
	}

	// Получить текущий порт устройства
	public String getDevicePort()
	{
		return this.devicePort;
	}

	// Установить текущее название устройства
	public void setDeviceName(String newDeviceName)
	{
		deviceName = newDeviceName;
	}

	// Установить текущий адрес устройства
	public void setDeviceAddr(String newDeviceAddr)
	{
		deviceAddr = newDeviceAddr;
	}

	// Установить текущий порт устройства
	public void setDevicePort(String newDevicePort)
	{
		this.devicePort = newDevicePort;
	}

	// Преобразовать информацию об устройстве в строку
	@Override
	public String getValueAsString()
	{
		// Format is "addr:port|name"; for example, addr "a", port "1" and name "n" give "a:1|n".
		return deviceAddr + ":" + this.devicePort + "|" + deviceName;
	}

	// Считать информацию об устройстве из строки вида "адрес:порт|название"
	@Override
	public void setValueAsString(String value)
	{
		int fLinePos = value.indexOf("|");
		// Without a '|', all three fields are reset to empty.
		if (fLinePos == -1)
		{
			deviceAddr = "";
			deviceName = "";
			this.devicePort = "";
		}
		else
		{
			// The part before the '|' holds the address and, if present, the port after the last ':'.
			String fAddr = value.substring(0, fLinePos);
			int fColonPos = fAddr.lastIndexOf(":");
			deviceAddr = fColonPos == -1 ? fAddr : fAddr.substring(0, fColonPos);
			this.devicePort = fColonPos == -1 ? "" : fAddr.substring(fColonPos + 1);
			deviceName = value.substring(fLinePos + 1);
		}
	}
}
