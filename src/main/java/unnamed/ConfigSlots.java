/*
 * Copies the nine entries of Config's current key table into interface constants when the
 * interface is first initialised; later changes to that array are not seen here.
 */
package unnamed;

/**
 * 配置槽口
 */
 interface ConfigSlots
{
	int CONFIG_SLOT_0 = Config.getInstance().getCurrentModel()[0];
	
	int CONFIG_SLOT_1 = Config.getInstance().getCurrentModel()[1];
	
	int CONFIG_SLOT_2 = Config.getInstance().getCurrentModel()[2];
	
	int CONFIG_SLOT_3 = Config.getInstance().getCurrentModel()[3];
	
	int CONFIG_SLOT_4 = Config.getInstance().getCurrentModel()[4];
	
	int CONFIG_SLOT_5 = Config.getInstance().getCurrentModel()[5];
	
	int CONFIG_SLOT_6 = Config.getInstance().getCurrentModel()[6];
	
	int CONFIG_SLOT_7 = Config.getInstance().getCurrentModel()[7];
	
	int CONFIG_SLOT_8 = Config.getInstance().getCurrentModel()[8];

}
