/*
 * Principal manager whose run-as methods invoke the body directly and return its result without
 * changing principal; the current principal is the main app's default service.
 */
package jetbrains.jetpass.hub2hub

import jetbrains.jetpass.api.authority.AuthorityHolder
import jetbrains.jetpass.service.api.HubPrincipalManager
import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.jetpass.spring.SpringUtils

public class RootManager : HubPrincipalManager {

  val jetPass: JetPassMainApp by SpringUtils.bean()

  public fun getCurrentPrincipal(): AuthorityHolder = jetPass.getDefaultService()

  public fun <T> runAs(principal: AuthorityHolder, body: () -> T): T {
    return body()
  }

  public override fun <T> runAsRoot(body: () -> T): T {
    return body()
  }
}
