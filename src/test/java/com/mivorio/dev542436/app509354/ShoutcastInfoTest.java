package com.mivorio.dev542436.app509354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ShoutcastInfoTest {
	@Test
	public void parsesStatusPage() {
		ShoutcastInfo on = ShoutcastInfo.parse("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
				+ "<body>3,1,7,32,5,128,Band, The - Song, Part 2</body></html>");
		assertEquals("3 1 7 32 5 128 Band, The - Song, Part 2", on.getCurrentListeners() + " " + on.getStatus() + " "
				+ on.getPeakListeners() + " " + on.getMaxListeners() + " " + on.getUniqueListeners() + " "
				+ on.getBitrate() + " " + on.getSongTitle());
		ShoutcastInfo off = ShoutcastInfo.parse("<body>0,0,7,32,0,0,</body>");
		assertEquals("0 ", off.getStatus() + " " + off.getSongTitle());
		assertNull(ShoutcastInfo.parse("<body>Not Found</body>"));
	}
}
