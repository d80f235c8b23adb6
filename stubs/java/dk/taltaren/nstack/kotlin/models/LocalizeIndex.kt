// Stand-in for dk.taltaren.nstack.kotlin.models.LocalizeIndex of the NStack localisation client
// (not served by any registry): the model of one entry of the service's list of translation files,
// which LocalizeIndexListType names. Nothing here reads its fields.
package dk.taltaren.nstack.kotlin.models

class LocalizeIndex
