package com.bellevan.dionline;

import com.bellevan.dionline.activity.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {
    @Test
    public void fleetUserReachesHome() {
        HomeActivity home = login(0, "dyadmin", "dy123456");
        assertTrue(home.getClass() == HomeActivity.class);
        System.out.println(texts(home.getWindow().getDecorView()));
    }
}
