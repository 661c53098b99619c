package user.parle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainActivityTest extends AppTestCase {
    @Test
    public void choosingAGrowerShowsTheirNames() {
        MainActivity main = mainScreen("101", "1");
        assertEquals("Ram Singh", MainActivity.gName);
        assertEquals("Rampur", MainActivity.vName);
        assertNull(alert());
    }

    @Test
    public void anUnknownGrowerIsNotFound() {
        mainScreen("101", "99");
        assertEquals("No Data Found.", alert());
    }
}
