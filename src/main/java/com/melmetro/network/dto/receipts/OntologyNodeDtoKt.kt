/*
 * Converts OntologyNodeDto to OntologyNode by passing along its name.
 */
@file:JvmName("OntologyNodeDtoKt")

package com.melmetro.network.dto.receipts

import dorlavel.OntologyNode

fun OntologyNodeDto.toOntologyNode(): OntologyNode = OntologyNode(name)
