// Stand-in for the outside core SDK's secure PIN-entry service; only its presence is checked.
package org.npci.upi.security.services

class CLServices
