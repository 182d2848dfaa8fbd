/*
 * Declares no members of its own, so implementing it only marks a type as this kind of Service.
 */
package asi.edms.data;

import asi.utility.Service;

public interface WFValidService extends Service
{

}
