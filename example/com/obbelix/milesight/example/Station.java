package com.obbelix.milesight.example;

import com.obbelix.milesight.BMilesightRouterService;
import com.obbelix.milesight.auth.BBasicAuth;

import javax.baja.license.FeatureNotLicensedException;
import javax.baja.security.BPassword;

/**
 * An example station: it does the part of a Niagara station that hosts this module, and no more.
 * Arguments: router address, user name, password.
 */
public final class Station
{
  public static void main(String[] args) throws Exception
  {
    BMilesightRouterService service = create(args[0], args[1], args[2]);
    try
    {
      service.getLicenseFeature();
    }
    catch (FeatureNotLicensedException e)
    {
      System.err.println("Licence refused: " + e.getMessage());
      System.exit(1);
    }
    run(service);
  }

  /** The service as the station's configuration holds it. */
  public static BMilesightRouterService create(String addressBase, String username, String password)
  {
    BMilesightRouterService service = new BMilesightRouterService();
    service.setAddressBase(addressBase);
    BBasicAuth auth = (BBasicAuth)service.getAuthentication().getAuth();
    auth.setUsername(username);
    auth.setPassword(BPassword.make(password));
    return service;
  }

  /** Behind the licence check: starts the component tree, runs until standard input closes, then stops it. */
  public static void run(BMilesightRouterService service) throws Exception
  {
    service.start();
    while (System.in.read() >= 0) { }
    service.stop();
  }
}
