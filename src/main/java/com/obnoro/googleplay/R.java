package com.obnoro.googleplay;

public final class R {
  private R() {}

  public static final class string {
    public static final int game_services_project_id = 2131886279;

    private string() {}
  }
}
